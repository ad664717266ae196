/*
 * Submits a profiling task, returning a run id, and cancels a run by that id.
 */
package com.pb.spectrum.profiling.api;

import com.pb.spectrum.profiling.common.ProfilingException;

public interface ProfilingTaskSubmissionManager {
    long submitTask(ProfilingTask profilingTask) throws ProfilingException;

    void cancelTask(long profileRunId);
}
