/*
 * How a run samples its records: a sampling type name and its settings as string key-value pairs,
 * both null until their setters run.
 */
package com.pb.spectrum.profiling.api;

import java.util.Map;

public class SamplingConfiguration {
    private String type;
    private Map<String, String> configuration;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Map<String, String> getConfiguration() {
        return configuration;
    }

    public void setConfiguration(Map<String, String> configuration) {
        this.configuration = configuration;
    }
}
