package com.pb.spectrum.api.event;

import java.io.IOException;

/**
 * The platform's event bus, handed in by the host.
 */
public interface ProductEventManager {
    void dispatch(Object event) throws IOException;
}
