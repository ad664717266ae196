/*
 * An immutable status of one run: its id, a status string and a description, as passed to
 * ProfilingTaskCompletionManager.onComplete for each finished run.
 */
package com.pb.spectrum.profiling.runtime.job;

public class ProfileStatus {
    private final long profileRunId;
    private final String status;
    private final String description;

    public ProfileStatus(long profileRunId, String status, String description) {
        this.profileRunId = profileRunId;
        this.status = status;
        this.description = description;
    }

    public long getProfileRunId() {
        return profileRunId;
    }

    public String getStatus() {
        return status;
    }

    public String getDescription() {
        return description;
    }
}
