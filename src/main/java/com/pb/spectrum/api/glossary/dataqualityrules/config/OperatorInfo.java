/*
 * Holds an operator's operand count; each Operator constant builds its own instance.
 */
package com.pb.spectrum.api.glossary.dataqualityrules.config;

public class OperatorInfo {
    private final OperatorType type;

    public OperatorInfo(OperatorType type) {
        this.type = type;
    }

    public OperatorType getType() {
        return type;
    }
}
