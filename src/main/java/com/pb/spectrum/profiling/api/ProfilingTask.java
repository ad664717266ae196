/*
 * Bundles what a submission needs: the source with its tables, the analyses to run, the service
 * configurations applied to the records, and the sampling settings. All four are set once in the
 * constructor and returned unchanged; the lists are held by reference, so later changes by the
 * caller show through. It goes to ProfilingTaskSubmissionManager.submitTask, whose returned long
 * is the id that cancelTask takes.
 */
package com.pb.spectrum.profiling.api;

import com.pb.spectrum.productsdk.profiling.rule.iometadata.ServiceConfiguration;

import java.util.List;

public class ProfilingTask {
    private final SourceConfig sourceConfig;
    private final List<ProfilingTaskType> type;
    private final List<ServiceConfiguration> serviceConfiguration;
    private final SamplingConfiguration samplingConfiguration;

    public ProfilingTask(SourceConfig sourceConfig, List<ProfilingTaskType> type,
                         List<ServiceConfiguration> serviceConfiguration, SamplingConfiguration samplingConfiguration) {
        this.sourceConfig = sourceConfig;
        this.type = type;
        this.serviceConfiguration = serviceConfiguration;
        this.samplingConfiguration = samplingConfiguration;
    }

    public SourceConfig getSourceConfig() {
        return sourceConfig;
    }

    public List<ProfilingTaskType> getType() {
        return type;
    }

    public List<ServiceConfiguration> getServiceConfiguration() {
        return serviceConfiguration;
    }

    public SamplingConfiguration getSamplingConfiguration() {
        return samplingConfiguration;
    }
}
