/*
 * A mutable outcome record: a run id, a status string, a description and the nested analysis map,
 * each filled through a setter and left at its default, 0 or null, until then. toString prints all
 * four, with the map in its standard string form.
 */
package com.pb.spectrum.profiling.api;

import java.util.Map;

/**
 * The outcome of a profiling run; dataAnalysis holds, by table, analysis and column, the share in
 * percent of the most frequent semantic type.
 */
public class ProfilingTaskEvent {
    private long dataAnalysisRunId;
    private String status;
    private String description;
    /**
     * Reading one value takes four get calls, one per map level, and any level can be missing for
     * a table, analysis or column that was not analysed.
     */
    private Map<String, Map<String, Map<String, Map<String, Float>>>> dataAnalysis;

    public long getDataAnalysisRunId() {
        return dataAnalysisRunId;
    }

    public void setDataAnalysisRunId(long dataAnalysisRunId) {
        this.dataAnalysisRunId = dataAnalysisRunId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Map<String, Map<String, Map<String, Map<String, Float>>>> getDataAnalysis() {
        return dataAnalysis;
    }

    public void setDataAnalysis(Map<String, Map<String, Map<String, Map<String, Float>>>> dataAnalysis) {
        this.dataAnalysis = dataAnalysis;
    }

    @Override
    public String toString() {
        return "ProfilingTaskEvent{dataAnalysisRunId=" + dataAnalysisRunId + ", status=" + status
                + ", description=" + description + ", dataAnalysis=" + dataAnalysis + "}";
    }
}
