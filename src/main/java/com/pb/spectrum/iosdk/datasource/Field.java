/*
 * A column of a source table, identified only by its name.
 */
package com.pb.spectrum.iosdk.datasource;

public class Field {
    private final String name;

    public Field(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
