/*
 * Stand-in for the engine's run store (ProfileRunConfigurationProvider), kept in memory.
 */
package com.pb.spectrum.stubs;

import com.pb.spectrum.profiling.api.Table;
import com.pb.spectrum.profiling.config.entities.ProfileEntity;
import com.pb.spectrum.profiling.persistence.ProfileRuntimeEntity;
import com.pb.spectrum.profiling.persistence.ProfileRuntimeToTableEntity;
import com.pb.spectrum.profiling.runtime.ProfileRunConfigurationProvider;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class InMemoryRunStore implements ProfileRunConfigurationProvider {
    private final Map<Long, ProfileRuntimeEntity> runs = new HashMap<>();
    private final Map<Long, Map<String, ProfileRuntimeToTableEntity>> tables = new HashMap<>();
    private final Set<Long> cancelled = new HashSet<>();

    /**
     * Keeps the run, with the table id prof_RUN_N for the N-th table of its source config.
     */
    public synchronized void addRun(long profileRunId, ProfileEntity profile) {
        runs.put(profileRunId, new ProfileRuntimeEntity(profile));
        Map<String, ProfileRuntimeToTableEntity> runTables = new HashMap<>();
        List<Table> sourceTables = profile.getSourceConfig().getTables();
        for (int i = 0; i < sourceTables.size(); i++) {
            runTables.put(sourceTables.get(i).getName(), new ProfileRuntimeToTableEntity("prof_" + profileRunId + "_" + i));
        }
        tables.put(profileRunId, runTables);
    }

    public synchronized boolean isCancelled(long profileRunId) {
        return cancelled.contains(profileRunId);
    }

    @Override
    public synchronized ProfileRuntimeEntity getProfileRuntimeEntity(long profileRunId) {
        return runs.get(profileRunId);
    }

    @Override
    public synchronized ProfileRuntimeToTableEntity getProfileRuntimeTableEntity(long profileRunId, String tableName) {
        return tables.getOrDefault(profileRunId, Map.of()).get(tableName);
    }

    @Override
    public synchronized void cancelProfileRun(long profileRunId) {
        cancelled.add(profileRunId);
    }

    @Override
    public synchronized void deleteHistory(List<Long> profileRunIds, boolean sampled) {
        runs.keySet().removeAll(profileRunIds);
        tables.keySet().removeAll(profileRunIds);
        cancelled.removeAll(profileRunIds);
    }
}
