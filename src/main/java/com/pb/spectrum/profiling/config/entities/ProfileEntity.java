/*
 * A mutable bean that the engine takes through configureAndRunProfile; every field starts null or
 * false and is filled by setters. Only the source, the rules and the sampling have getters, so the
 * name, profile id and suggestion flag can be set but not read back through this class.
 */
package com.pb.spectrum.profiling.config.entities;

import com.pb.spectrum.productsdk.profiling.rule.iometadata.RuleOptionValue;
import com.pb.spectrum.profiling.api.SamplingConfiguration;
import com.pb.spectrum.profiling.api.SourceConfig;

import java.util.Map;

/**
 * The profile that the engine runs: the source, the rules with their options by rule name, and the
 * sampling.
 */
public class ProfileEntity {
    private SourceConfig sourceConfig;
    /**
     * The outer key is the rule name, the inner key the option name; the test registers one
     * service rule whose ruleconfiguration option holds the service configurations.
     */
    private Map<String, Map<String, RuleOptionValue>> rules;
    private SamplingConfiguration samplingConfiguration;
    private String name;
    private String profileId;
    private boolean runSuggestion;

    public SourceConfig getSourceConfig() {
        return sourceConfig;
    }

    public void setSourceConfig(SourceConfig sourceConfig) {
        this.sourceConfig = sourceConfig;
    }

    public Map<String, Map<String, RuleOptionValue>> getRules() {
        return rules;
    }

    public void setRules(Map<String, Map<String, RuleOptionValue>> rules) {
        this.rules = rules;
    }

    public SamplingConfiguration getSamplingConfiguration() {
        return samplingConfiguration;
    }

    public void setSamplingConfiguration(SamplingConfiguration samplingConfiguration) {
        this.samplingConfiguration = samplingConfiguration;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProfileId(String profileId) {
        this.profileId = profileId;
    }

    public void setRunSuggestion(boolean runSuggestion) {
        this.runSuggestion = runSuggestion;
    }
}
