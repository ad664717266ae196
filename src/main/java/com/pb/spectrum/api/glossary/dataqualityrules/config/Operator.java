/*
 * Comparison operators of a data quality rule, each tagged by operand count: the four null and
 * empty checks take one, all others two.
 */
package com.pb.spectrum.api.glossary.dataqualityrules.config;

public enum Operator {
    ISNULL(OperatorType.SINGLEOPERAND), ISNOTNULL(OperatorType.SINGLEOPERAND),
    ISEMPTY(OperatorType.SINGLEOPERAND), ISNOTEMPTY(OperatorType.SINGLEOPERAND),
    EQUALS, NOTEQUALS, GREATERTHAN, GREATERTHANANDEQUALS, LESSERTHAN, LESSERTHANANDEQUALS,
    STARTSWITH, DOESNOTSTARTSWITH, ENDSWITH, DOESNOTENDSWITH, CONTAINS, DOESNOTCONTAINS,
    MATCHES, EXISTSIN, MATCHESSEMANTIC, BETWEEN;

    private final OperatorInfo operatorInfo;

    /**
     * Constants listed without an argument get DOUBLEOPERAND through this constructor.
     */
    Operator() {
        this(OperatorType.DOUBLEOPERAND);
    }

    Operator(OperatorType type) {
        this.operatorInfo = new OperatorInfo(type);
    }

    public OperatorInfo getOperatorInfo() {
        return operatorInfo;
    }
}
