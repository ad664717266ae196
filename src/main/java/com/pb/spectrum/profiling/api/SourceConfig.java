/*
 * The tables to profile, fixed at construction, and a data source name that is mutable and null
 * until set; ConnectionSourceConfig extends it.
 */
package com.pb.spectrum.profiling.api;

import java.util.List;

public class SourceConfig {
    private final List<Table> tables;
    private String dataSource;

    public SourceConfig(List<Table> tables) {
        this.tables = tables;
    }

    public List<Table> getTables() {
        return tables;
    }

    public String getDataSource() {
        return dataSource;
    }

    public void setDataSource(String dataSource) {
        this.dataSource = dataSource;
    }
}
