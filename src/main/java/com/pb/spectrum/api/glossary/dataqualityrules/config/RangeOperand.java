/*
 * A range operand for BETWEEN, bounds included; the string bounds are converted by the column's
 * type.
 */
package com.pb.spectrum.api.glossary.dataqualityrules.config;

public class RangeOperand extends Operand {
    private final String from;
    private final String to;

    public RangeOperand(String from, String to) {
        this.from = from;
        this.to = to;
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }
}
