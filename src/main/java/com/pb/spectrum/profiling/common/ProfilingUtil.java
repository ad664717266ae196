package com.pb.spectrum.profiling.common;

import com.pb.spectrum.profiling.common.datastore.elastic.IndexConfiguration;

public final class ProfilingUtil {
    private ProfilingUtil() {
    }

    /**
     * The configuration of the index that holds a table's records; its name is the table's runtime id.
     */
    public static IndexConfiguration getDefaultIndexConfiguration(String indexName) {
        return new IndexConfiguration(indexName);
    }

    /**
     * The configuration of a table's side index of the given type, named indexName_type.
     */
    public static IndexConfiguration getIndexConfiguration(String indexName, String type) {
        return new IndexConfiguration(indexName + "_" + type);
    }
}
