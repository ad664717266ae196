/*
 * Pairs a rule kind with its operands: in the test a single pattern for MATCHES, or the accepted
 * values for EXISTS_IN.
 */
package com.pb.spectrum.api.glossary.config.rule;

import java.util.List;

public class SemanticTypeIdentificationRule {
    private final RuleType ruleType;
    private final List<String> operands;

    public SemanticTypeIdentificationRule(RuleType ruleType, List<String> operands) {
        this.ruleType = ruleType;
        this.operands = operands;
    }

    public RuleType getRuleType() {
        return ruleType;
    }

    public List<String> getOperands() {
        return operands;
    }
}
