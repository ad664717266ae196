/*
 * Whether an operator takes only a column, or a column and a value.
 */
package com.pb.spectrum.api.glossary.dataqualityrules.config;

public enum OperatorType {
    SINGLEOPERAND, DOUBLEOPERAND
}
