/*
 * Common base of a profiling rule's option values, which are kept by option name.
 */
package com.pb.spectrum.productsdk.profiling.rule.iometadata;

public abstract class RuleOptionValue {
}
