/*
 * A rule expression that holds when all its child expressions hold; children may be unit, AND or
 * OR expressions.
 */
package com.pb.spectrum.api.glossary.dataqualityrules.config;

import java.util.List;

public class ANDRuleExpression extends RuleExpression {
    private final List<RuleExpression> expressions;

    public ANDRuleExpression(List<RuleExpression> expressions) {
        this.expressions = expressions;
    }

    public List<RuleExpression> getExpressions() {
        return expressions;
    }
}
