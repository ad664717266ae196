/*
 * Categories by which the deployment provider filters profiling rules.
 */
package com.pb.spectrum.productsdk.profiling.deployable;

public enum RuleCategory {
    SEMANTIC, INTERNAL, DEFAULT
}
