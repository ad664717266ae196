/*
 * One comparison: an operator applied to a left operand, a column in the test, and a right
 * operand, which the test leaves null for single-operand checks.
 */
package com.pb.spectrum.api.glossary.dataqualityrules.config;

public class UnitRuleExpression extends RuleExpression {
    private final Operator operator;
    private final Operand loperand;
    private final Operand roperand;

    public UnitRuleExpression(Operator operator, Operand loperand, Operand roperand) {
        this.operator = operator;
        this.loperand = loperand;
        this.roperand = roperand;
    }

    public Operator getOperator() {
        return operator;
    }

    public Operand getLoperand() {
        return loperand;
    }

    public Operand getRoperand() {
        return roperand;
    }
}
