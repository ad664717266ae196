/*
 * Pairs an aggregator's type with its results. The type is a plain string rather than
 * AggregatorType, so matching it against the enum goes through name(), for example
 * "SemanticTypeAggregator".
 */
package com.pb.spectrum.profiling.core.stats.persistence.column;

import com.pb.spectrum.profiling.common.results.AggregationResults;

public class ColumnStatisticsEntity {
    private final String aggregatorType;
    private final AggregationResults aggregationResults;

    public ColumnStatisticsEntity(String aggregatorType, AggregationResults aggregationResults) {
        this.aggregatorType = aggregatorType;
        this.aggregationResults = aggregationResults;
    }

    public String getAggregatorType() {
        return aggregatorType;
    }

    public AggregationResults getAggregationResults() {
        return aggregationResults;
    }
}
