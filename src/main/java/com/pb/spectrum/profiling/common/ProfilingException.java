/*
 * Checked exception for profiling failures, carrying only a message.
 */
package com.pb.spectrum.profiling.common;

public class ProfilingException extends Exception {
    public ProfilingException(String message) {
        super(message);
    }
}
