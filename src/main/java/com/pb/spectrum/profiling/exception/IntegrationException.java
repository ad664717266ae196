/*
 * Checked exception; the test expects it for a rule value that cannot be converted.
 */
package com.pb.spectrum.profiling.exception;

public class IntegrationException extends Exception {
    public IntegrationException(String message) {
        super(message);
    }
}
