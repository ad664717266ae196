package com.pb.spectrum.api.glossary.dataqualityrules.config;

public class ColumnField {
    private final String name;
    /** The type name that the rule's values are converted by, such as "integer" or "date". */
    private final String type;

    public ColumnField(String name, String type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }
}
