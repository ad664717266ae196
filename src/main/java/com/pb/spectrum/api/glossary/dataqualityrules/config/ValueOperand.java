/*
 * A single value operand, held as a string and converted by the column's type.
 */
package com.pb.spectrum.api.glossary.dataqualityrules.config;

public class ValueOperand extends Operand {
    private final String value;

    public ValueOperand(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
