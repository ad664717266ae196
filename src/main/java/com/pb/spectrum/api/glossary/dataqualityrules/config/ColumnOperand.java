/*
 * An operand naming a record column and the type its compared values are converted by.
 */
package com.pb.spectrum.api.glossary.dataqualityrules.config;

public class ColumnOperand extends Operand {
    private final ColumnField columnField;

    public ColumnOperand(ColumnField columnField) {
        this.columnField = columnField;
    }

    public ColumnField getColumnField() {
        return columnField;
    }
}
