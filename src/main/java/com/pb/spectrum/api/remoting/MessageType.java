/*
 * Destination kinds for a remote bean's messages; only point-to-point is defined.
 */
package com.pb.spectrum.api.remoting;

public enum MessageType {
    PointToPoint
}
