/*
 * Host and port default to localhost and 9200; the setters take effect only when called before the
 * first client is made, because the shared connection is built from them once and never rebuilt.
 * Each createESClient call wraps that connection with one index name.
 */
package com.pb.spectrum.profiling.common.datastore;

import com.pb.spectrum.profiling.common.datastore.elastic.IndexConfiguration;

import org.apache.http.HttpHost;
import org.opensearch.client.RestClient;
import org.opensearch.client.RestHighLevelClient;

/**
 * Hands out clients of the OpenSearch data store. One RestHighLevelClient, made on first use,
 * serves every client handed out.
 */
public class ProfilingDataStoreClientFactory {
    private String host = "localhost";
    private int port = 9200;
    private RestHighLevelClient restHighLevelClient;

    public void setHost(String host) {
        this.host = host;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public ProfilingStoreClient createESClient(IndexConfiguration indexConfiguration) {
        return new ProfilingStoreClient(getRestHighLevelClient(), indexConfiguration.getIndexName());
    }

    private synchronized RestHighLevelClient getRestHighLevelClient() {
        if (restHighLevelClient == null) {
            // Plain HTTP; the synchronized getter keeps two threads from building two connections.
            restHighLevelClient = new RestHighLevelClient(RestClient.builder(new HttpHost(host, port, "http")));
        }
        return restHighLevelClient;
    }
}
