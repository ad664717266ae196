/*
 * Adds to the plain source config, which lists the tables, the name of the platform connection
 * they are read through; both are fixed at construction, while the inherited dataSource string
 * stays null until setDataSource is called.
 */
package com.pb.spectrum.profiling.api;

import java.util.List;

/**
 * A source read through a named connection of the platform.
 */
public class ConnectionSourceConfig extends SourceConfig {
    private final DataSourceInfo dataSourceInfo;

    public ConnectionSourceConfig(List<Table> tables, DataSourceInfo dataSourceInfo) {
        super(tables);
        this.dataSourceInfo = dataSourceInfo;
    }

    public DataSourceInfo getDataSourceInfo() {
        return dataSourceInfo;
    }

    public static class DataSourceInfo {
        private final String dataSourceName;

        public DataSourceInfo(String dataSourceName) {
            this.dataSourceName = dataSourceName;
        }

        public String getDataSourceName() {
            return dataSourceName;
        }
    }
}
