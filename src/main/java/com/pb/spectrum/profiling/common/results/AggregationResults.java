/*
 * The results of one aggregator for a column, keyed by result name, with the count of records they
 * were computed over.
 */
package com.pb.spectrum.profiling.common.results;

import java.util.Map;

public class AggregationResults {
    private final Map<String, Object> results;
    private final long totalRecordCount;

    public AggregationResults(Map<String, Object> results, long totalRecordCount) {
        this.results = results;
        this.totalRecordCount = totalRecordCount;
    }

    public Map<String, Object> getResults() {
        return results;
    }

    public long getTotalRecordCount() {
        return totalRecordCount;
    }
}
