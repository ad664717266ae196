/*
 * An operand carrying a list of strings, kept as the caller passed it.
 */
package com.pb.spectrum.api.glossary.dataqualityrules.config;

import java.util.List;

public class ListOperand extends Operand {
    private final List<String> value;

    public ListOperand(List<String> value) {
        this.value = value;
    }

    public List<String> getValue() {
        return value;
    }
}
