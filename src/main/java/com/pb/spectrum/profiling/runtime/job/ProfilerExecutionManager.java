package com.pb.spectrum.profiling.runtime.job;

import com.pb.spectrum.profiling.common.ProfilingException;
import com.pb.spectrum.profiling.config.entities.ProfileEntity;

import java.io.IOException;

/**
 * The profiling engine, handed in by the host: it runs a profile and reports each finished run to
 * the registered completion managers.
 */
public interface ProfilerExecutionManager {
    long configureAndRunProfile(ProfileEntity profileEntity) throws ProfilingException, IOException;

    void registerCompletionManager(ProfilingTaskCompletionManager completionManager);
}
