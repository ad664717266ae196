/*
 * Implements the runtime provider by handing each profiling task event, unchanged, to an injected
 * product event manager. setProductEventManager must be called before dispatch.
 */
package com.pb.spectrum.profiling.integration;

import com.pb.spectrum.api.event.ProductEventManager;
import com.pb.spectrum.profiling.api.ProfilingTaskEvent;

import java.io.IOException;

public class ProfilingTaskRuntimeManagerImpl implements ProfilingTaskRuntimeProvider {
    private ProductEventManager productEventManager;

    public void setProductEventManager(ProductEventManager productEventManager) {
        this.productEventManager = productEventManager;
    }

    @Override
    public void dispatch(ProfilingTaskEvent profilingTaskEvent) throws IOException {
        this.productEventManager.dispatch(profilingTaskEvent);
    }
}
