/*
 * Unchecked profiling error; it declares nothing, so it carries no message.
 */
package com.pb.spectrum.profiling.runtime;

public class ProfilerRuntimeException extends RuntimeException {
}
