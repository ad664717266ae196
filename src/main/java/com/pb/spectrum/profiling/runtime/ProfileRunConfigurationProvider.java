/*
 * Looks up a run, or one of its tables by run id and table name, whose runtime id names the
 * table's index; it also cancels runs and deletes the history of several runs at once.
 */
package com.pb.spectrum.profiling.runtime;

import com.pb.spectrum.profiling.persistence.ProfileRuntimeEntity;
import com.pb.spectrum.profiling.persistence.ProfileRuntimeToTableEntity;

import java.util.List;

/**
 * The engine's store of profiling runs, handed in by the host.
 */
public interface ProfileRunConfigurationProvider {
    ProfileRuntimeEntity getProfileRuntimeEntity(long profileRunId);

    ProfileRuntimeToTableEntity getProfileRuntimeTableEntity(long profileRunId, String tableName);

    void cancelProfileRun(long profileRunId);

    void deleteHistory(List<Long> profileRunIds, boolean sampled);
}
