/*
 * Kinds of identification rule: a pattern match, or membership among listed values.
 */
package com.pb.spectrum.api.glossary.config.rule;

public enum RuleType {
    MATCHES, EXISTS_IN
}
