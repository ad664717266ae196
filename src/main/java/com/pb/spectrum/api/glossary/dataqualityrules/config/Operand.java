/*
 * Common base of the operand kinds that a unit rule expression compares.
 */
package com.pb.spectrum.api.glossary.dataqualityrules.config;

public abstract class Operand {
}
