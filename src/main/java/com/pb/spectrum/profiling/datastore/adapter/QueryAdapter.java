/*
 * Translates data-quality rule expressions into OpenSearch query builders. getQuery walks the
 * expression tree recursively: AND and OR nodes become bool queries whose children are required or
 * optional clauses, and each unit leaf goes through getUnitOperandQuery. Leaves are split into
 * single-operand checks, BETWEEN ranges and two-operand comparisons. Along the way, string
 * operands are converted to Java types named by the column's type string, and semantic-type
 * matches are resolved through the supplied rule map.
 */
package com.pb.spectrum.profiling.datastore.adapter;

import com.pb.spectrum.api.glossary.config.SemanticType;
import com.pb.spectrum.api.glossary.config.rule.RuleType;
import com.pb.spectrum.api.glossary.config.rule.SemanticTypeIdentificationRule;
import com.pb.spectrum.api.glossary.dataqualityrules.config.ANDRuleExpression;
import com.pb.spectrum.api.glossary.dataqualityrules.config.ColumnField;
import com.pb.spectrum.api.glossary.dataqualityrules.config.ColumnOperand;
import com.pb.spectrum.api.glossary.dataqualityrules.config.ListOperand;
import com.pb.spectrum.api.glossary.dataqualityrules.config.ORRuleExpression;
import com.pb.spectrum.api.glossary.dataqualityrules.config.Operand;
import com.pb.spectrum.api.glossary.dataqualityrules.config.Operator;
import com.pb.spectrum.api.glossary.dataqualityrules.config.OperatorType;
import com.pb.spectrum.api.glossary.dataqualityrules.config.RangeOperand;
import com.pb.spectrum.api.glossary.dataqualityrules.config.RuleExpression;
import com.pb.spectrum.api.glossary.dataqualityrules.config.UnitRuleExpression;
import com.pb.spectrum.api.glossary.dataqualityrules.config.ValueOperand;

import java.math.BigDecimal;
import java.time.Instant;
import java.time.ZoneId;
import java.util.List;
import java.util.Map;

import org.opensearch.index.query.BoolQueryBuilder;
import org.opensearch.index.query.QueryBuilder;
import org.opensearch.index.query.QueryBuilders;

public class QueryAdapter {
    private static final String WILD_CARD = "*";

    /**
     * Recurses on each child, so nesting depth is unbounded. AND children are added with must, so
     * all must match; OR children are added with should. Any other expression type leaves
     * boolQuery null, and null is returned.
     */
    public static QueryBuilder getQuery(RuleExpression ruleExpression, Map<SemanticType, SemanticTypeIdentificationRule> semanticTypesInfo) {
        BoolQueryBuilder boolQuery = null;
        if (ruleExpression instanceof UnitRuleExpression) {
            return getUnitOperandQuery((UnitRuleExpression) ruleExpression, semanticTypesInfo);
        } else if (ruleExpression instanceof ANDRuleExpression) {
            boolQuery = QueryBuilders.boolQuery();
            ((ANDRuleExpression) ruleExpression).getExpressions().stream()
                    .map(expression -> getQuery(expression, semanticTypesInfo)).forEach(boolQuery::must);
        } else if (ruleExpression instanceof ORRuleExpression) {
            boolQuery = QueryBuilders.boolQuery();
            ((ORRuleExpression) ruleExpression).getExpressions().stream()
                    .map(expression -> getQuery(expression, semanticTypesInfo)).forEach(boolQuery::should);
        }
        return boolQuery;
    }

    private static QueryBuilder getUnitOperandQuery(final UnitRuleExpression unitRuleExpression, final Map<SemanticType, SemanticTypeIdentificationRule> semanticTypesInfo) {
        Operator operator = unitRuleExpression.getOperator();
        // The left operand is cast to ColumnOperand without a check, so any other operand type
        // throws ClassCastException here.
        ColumnField columnField = ((ColumnOperand) unitRuleExpression.getLoperand()).getColumnField();
        String columnName = columnField.getName();
        // The type string chosen here decides how getObjectWithType converts the right-hand values
        // for this column.
        String dataType = columnField.getType();
        QueryBuilder queryBuilder;
        if (operator.getOperatorInfo().getType().equals(OperatorType.SINGLEOPERAND)) {
            queryBuilder = getSingleOperandQuery(operator, columnName);
        } else if (Operator.BETWEEN == operator && unitRuleExpression.getRoperand() instanceof RangeOperand) {
            RangeOperand rangeOperand = (RangeOperand) unitRuleExpression.getRoperand();
            // Both bounds are inclusive. For example, an integer column with from "1" and to "5"
            // gives gte(1).lte(5).
            queryBuilder = QueryBuilders.rangeQuery(columnName).gte(getObjectWithType(rangeOperand.getFrom(), dataType)).lte(getObjectWithType(rangeOperand.getTo(), dataType));
        } else {
            Object operandValue = null;
            if (Operator.MATCHESSEMANTIC == operator) {
                Operand rOperand = unitRuleExpression.getRoperand();
                if (rOperand instanceof ValueOperand) {
                    String semanticType = ((ValueOperand) rOperand).getValue();
                    // Every entry is scanned without breaking, so if several semantic types share
                    // the name, the last match in map iteration order wins. If nothing matches,
                    // operator stays MATCHESSEMANTIC and the resulting query is null.
                    for (Map.Entry<SemanticType, SemanticTypeIdentificationRule> semanticTypesInfoEntry : semanticTypesInfo.entrySet()) {
                        if (semanticTypesInfoEntry.getKey().getName().equals(semanticType)) {
                            // Only the first operand of a MATCHES rule is used, as a regular
                            // expression. A MATCHES rule with no operands leaves the operator
                            // unchanged.
                            if (RuleType.MATCHES == semanticTypesInfoEntry.getValue().getRuleType() && semanticTypesInfoEntry.getValue().getOperands().size() > 0) {
                                operator = Operator.MATCHES;
                                operandValue = semanticTypesInfoEntry.getValue().getOperands().get(0);
                            } else if (RuleType.EXISTS_IN == semanticTypesInfoEntry.getValue().getRuleType()) {
                                operator = Operator.EXISTSIN;
                                // The whole operand list becomes the term set, which the EXISTSIN
                                // case casts to List.
                                operandValue = semanticTypesInfoEntry.getValue().getOperands();
                            }
                        }
                    }
                }
            } else {
                operandValue = getOperandValue(unitRuleExpression.getRoperand(), dataType);
            }
            queryBuilder = getDoubleOperandQuery(operator, columnName, operandValue);
        }
        return queryBuilder;
    }

    /**
     * Returns null for any operator other than the four null and empty checks.
     */
    private static QueryBuilder getSingleOperandQuery(Operator operator, String column) {
        BoolQueryBuilder boolQueryBuilder = null;
        switch (operator) {
            case ISNULL:
                boolQueryBuilder = QueryBuilders.boolQuery().mustNot(QueryBuilders.existsQuery(column));
                break;
            case ISNOTNULL:
                boolQueryBuilder = QueryBuilders.boolQuery().must(QueryBuilders.existsQuery(column));
                break;
            case ISEMPTY:
                // Emptiness means the stored term equals the empty string. A missing field is not
                // treated as empty.
                boolQueryBuilder = QueryBuilders.boolQuery().must(QueryBuilders.termQuery(column, ""));
                break;
            case ISNOTEMPTY:
                boolQueryBuilder = QueryBuilders.boolQuery().mustNot(QueryBuilders.termQuery(column, ""));
                break;
        }
        return boolQueryBuilder;
    }

    private static QueryBuilder getDoubleOperandQuery(Operator operator, String column, Object operandValue) {
        QueryBuilder queryBuilder = null;
        // Only String operands are escaped, and the escaped form is used only by the
        // wildcard-based cases. Term, range, prefix and regexp cases receive the raw value.
        Object escapedValue = operandValue instanceof String ? escape(operandValue.toString()) : operandValue;
        switch (operator) {
            case EQUALS:
                queryBuilder = QueryBuilders.termQuery(column, operandValue);
                break;
            case NOTEQUALS:
                queryBuilder = QueryBuilders.boolQuery().mustNot(QueryBuilders.termQuery(column, operandValue));
                break;
            case GREATERTHAN:
                queryBuilder = QueryBuilders.rangeQuery(column).gt(operandValue);
                break;
            case GREATERTHANANDEQUALS:
                queryBuilder = QueryBuilders.rangeQuery(column).gte(operandValue);
                break;
            case LESSERTHAN:
                queryBuilder = QueryBuilders.rangeQuery(column).lt(operandValue);
                break;
            case LESSERTHANANDEQUALS:
                queryBuilder = QueryBuilders.rangeQuery(column).lte(operandValue);
                break;
            case STARTSWITH:
                // Prefix matching is literal, so no escaping is needed. Calling toString here
                // throws if operandValue is null.
                queryBuilder = QueryBuilders.boolQuery().must(QueryBuilders.prefixQuery(column, operandValue.toString()));
                break;
            case DOESNOTSTARTSWITH:
                queryBuilder = QueryBuilders.boolQuery().mustNot(QueryBuilders.prefixQuery(column, operandValue.toString()));
                break;
            case ENDSWITH:
                // Only a leading wildcard is added, so the value must end the field. For example,
                // "a*b" becomes "*a\*b", which matches a literal asterisk.
                queryBuilder = QueryBuilders.boolQuery().must(QueryBuilders.wildcardQuery(column, WILD_CARD + escapedValue));
                break;
            case DOESNOTENDSWITH:
                queryBuilder = QueryBuilders.boolQuery().mustNot(QueryBuilders.wildcardQuery(column, WILD_CARD + escapedValue));
                break;
            case CONTAINS:
                queryBuilder = QueryBuilders.boolQuery().must(QueryBuilders.wildcardQuery(column, WILD_CARD + escapedValue + WILD_CARD));
                break;
            case DOESNOTCONTAINS:
                queryBuilder = QueryBuilders.boolQuery().mustNot(QueryBuilders.wildcardQuery(column, WILD_CARD + escapedValue + WILD_CARD));
                break;
            case MATCHES:
                // The value is passed through unescaped, so its regular-expression syntax is kept.
                queryBuilder = QueryBuilders.boolQuery().must(QueryBuilders.regexpQuery(column, operandValue.toString()));
                break;
            case EXISTSIN:
                // The cast expects a List. Both a ListOperand value and the EXISTS_IN operand list
                // reach this point.
                queryBuilder = QueryBuilders.boolQuery().must(QueryBuilders.termsQuery(column, (List) operandValue));
                break;
        }
        return queryBuilder;
    }

    /**
     * A ValueOperand is converted to the column type. A ListOperand's values are returned as they
     * are, with no conversion. Any other operand yields null.
     */
    private static Object getOperandValue(Operand operand, String dataType) {
        if (operand instanceof ValueOperand) {
            return getObjectWithType(((ValueOperand) operand).getValue(), dataType);
        } else if (operand instanceof ListOperand) {
            return ((ListOperand) operand).getValue();
        }
        return null;
    }

    /**
     * Unrecognised type strings return the input string unchanged. A numeric string that fails to
     * parse throws NumberFormatException. Boolean.valueOf gives true only for "true", ignoring
     * case.
     */
    private static Object getObjectWithType(String value, String dataType) {
        switch (dataType) {
            case "integer":
                return Integer.valueOf(value);
            case "double":
                return Double.valueOf(value);
            case "long":
                return Long.valueOf(value);
            case "boolean":
                return Boolean.valueOf(value);
            case "float":
                return Float.valueOf(value);
            case "bigdecimal":
                return new BigDecimal(value);
            case "date":
                // Date-like values are read as epoch milliseconds and placed in the JVM's default
                // zone. For example, "0" in a UTC zone becomes 1970-01-01, but in a zone behind
                // UTC it becomes 1969-12-31.
                return Instant.ofEpochMilli(Long.parseLong(value)).atZone(ZoneId.systemDefault()).toLocalDate();
            case "datetime":
                return Instant.ofEpochMilli(Long.parseLong(value)).atZone(ZoneId.systemDefault()).toLocalDateTime();
            case "time":
                return Instant.ofEpochMilli(Long.parseLong(value)).atZone(ZoneId.systemDefault()).toLocalTime();
        }
        return value;
    }

    /**
     * Prefixes each character of the listed special set with a backslash.
     */
    private static String escape(String s) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // For example, "a+b(c)" becomes "a\+b\(c\)", and "a*" becomes "a\*".
            if (c == '\\' || c == '+' || c == '!' || c == '(' || c == ')' || c == '^' || c == '['
                    || c == ']' || c == '\"' || c == '{' || c == '}' || c == '~'
                    || c == '*' || c == '?' || c == '|' || c == '&') {
                sb.append('\\');
            }
            sb.append(c);
        }
        return sb.toString();
    }

}
