/*
 * A data quality rule for one table: the expression decides which of that table's records pass,
 * and in the test an unknown table name yields 0 of 0.
 */
package com.pb.spectrum.dataqualityrules.config.entities;

import com.pb.spectrum.api.glossary.dataqualityrules.config.RuleExpression;

public class DQRule {
    private final String tableName;
    private final RuleExpression ruleExpression;

    public DQRule(String tableName, RuleExpression ruleExpression) {
        this.tableName = tableName;
        this.ruleExpression = ruleExpression;
    }

    public String getTableName() {
        return tableName;
    }

    public RuleExpression getRuleExpression() {
        return ruleExpression;
    }
}
