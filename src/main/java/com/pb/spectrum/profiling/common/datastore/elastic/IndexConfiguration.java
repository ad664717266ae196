package com.pb.spectrum.profiling.common.datastore.elastic;

/**
 * An index of the data store, with the bulk settings used when writing to it.
 */
public class IndexConfiguration {
    private final String indexName;
    private int batchSize;
    private int bulkMemoryInMB;
    private int concurrentBatchCommit;

    public IndexConfiguration(String indexName) {
        this.indexName = indexName;
    }

    public String getIndexName() {
        return indexName;
    }

    public void setBatchSize(int batchSize) {
        this.batchSize = batchSize;
    }

    public void setBulkMemoryInMB(int bulkMemoryInMB) {
        this.bulkMemoryInMB = bulkMemoryInMB;
    }

    public void setConcurrentBatchCommit(int concurrentBatchCommit) {
        this.concurrentBatchCommit = concurrentBatchCommit;
    }
}
