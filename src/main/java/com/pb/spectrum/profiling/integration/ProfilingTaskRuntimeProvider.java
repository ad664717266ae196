/*
 * Declares the one dispatch operation used to send profiling task events. Its annotation gives the
 * bean name and selects the runtime node type, non-async mode and point-to-point destination type.
 */
package com.pb.spectrum.profiling.integration;

import com.pb.spectrum.api.remoting.MessageType;
import com.pb.spectrum.api.remoting.NodeFilter;
import com.pb.spectrum.api.remoting.RemoteManager;
import com.pb.spectrum.profiling.api.ProfilingTaskEvent;

import java.io.IOException;

@RemoteManager(
        beanName = "PROF.ProfilingTaskRuntimeProvider",
        nodeType = NodeFilter.Runtime,
        async = false,
        destinationType = MessageType.PointToPoint
)
public interface ProfilingTaskRuntimeProvider {
    void dispatch(ProfilingTaskEvent profilingTaskEvent) throws IOException;
}
