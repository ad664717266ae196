/*
 * An immutable semantic type name, used as the key of the custom type maps.
 */
package com.pb.spectrum.api.glossary.config;

public class SemanticType {
    private final String name;

    public SemanticType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
