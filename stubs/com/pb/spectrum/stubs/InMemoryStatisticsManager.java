/*
 * Stand-in for the engine's column statistics (StatisticsManager), kept in memory.
 */
package com.pb.spectrum.stubs;

import com.pb.spectrum.profiling.core.stats.persistence.column.ColumnStatisticsEntity;
import com.pb.spectrum.profiling.stats.StatisticsManager;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class InMemoryStatisticsManager implements StatisticsManager {
    private final Map<List<Object>, List<ColumnStatisticsEntity>> statistics = new ConcurrentHashMap<>();

    public void put(long profileRunId, String dataSource, String tableName, String columnName,
                    List<ColumnStatisticsEntity> columnStatistics) {
        statistics.put(List.of(profileRunId, dataSource, tableName, columnName), columnStatistics);
    }

    @Override
    public List<ColumnStatisticsEntity> fetchAvailableStatisticsForColumn(long profileRunId, String dataSource,
                                                                          String tableName, String columnName) {
        return statistics.getOrDefault(List.of(profileRunId, dataSource, tableName, columnName), List.of());
    }
}
