/*
 * Pairs the shared REST client with one index name. The REST client is not owned here: the factory
 * passes the same one to every instance, so its lifetime belongs to the factory.
 */
package com.pb.spectrum.profiling.common.datastore;

import org.opensearch.client.RestHighLevelClient;

/**
 * A client of the data store bound to one index.
 */
public class ProfilingStoreClient {
    private final RestHighLevelClient highLevelRestClient;
    private final String indexName;

    public ProfilingStoreClient(RestHighLevelClient highLevelRestClient, String indexName) {
        this.highLevelRestClient = highLevelRestClient;
        this.indexName = indexName;
    }

    public RestHighLevelClient getHighLevelRestClient() {
        return highLevelRestClient;
    }

    public String getIndexName() {
        return indexName;
    }
}
