/*
 * A source table: its name and columns, held as given; toString prints only the name, so a list of
 * the test's tables prints as [customers, orders].
 */
package com.pb.spectrum.profiling.api;

import com.pb.spectrum.iosdk.datasource.Field;

import java.util.List;

public class Table {
    private final String name;
    private final List<Field> columns;

    public Table(String name, List<Field> columns) {
        this.name = name;
        this.columns = columns;
    }

    public String getName() {
        return name;
    }

    public List<Field> getColumns() {
        return columns;
    }

    @Override
    public String toString() {
        return name;
    }
}
