package com.pb.spectrum.profiling.stats;

import com.pb.spectrum.profiling.common.ProfilingException;
import com.pb.spectrum.profiling.core.stats.persistence.column.ColumnStatisticsEntity;

import java.util.List;

/**
 * The column statistics that the engine computed for a run, handed in by the host.
 */
public interface StatisticsManager {
    List<ColumnStatisticsEntity> fetchAvailableStatisticsForColumn(long profileRunId, String dataSource,
                                                                   String tableName, String columnName) throws ProfilingException;
}
