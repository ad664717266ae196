/*
 * Kinds of column aggregator; only the semantic type aggregator is defined.
 */
package com.pb.spectrum.productsdk.profiling;

public enum AggregatorType {
    SemanticTypeAggregator
}
