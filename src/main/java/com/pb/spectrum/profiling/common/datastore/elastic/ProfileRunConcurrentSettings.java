/*
 * Mutable bulk-write settings for a run: batch size, bulk memory in megabytes and concurrent batch
 * commits, each 0 until set. They match IndexConfiguration's bulk setters, where the last one is
 * singular, concurrentBatchCommit.
 */
package com.pb.spectrum.profiling.common.datastore.elastic;

public class ProfileRunConcurrentSettings {
    private int batchSize;
    private int bulkMemoryInMB;
    private int concurrentBatchCommits;

    public int getBatchSize() {
        return batchSize;
    }

    public void setBatchSize(int batchSize) {
        this.batchSize = batchSize;
    }

    public int getBulkMemoryInMB() {
        return bulkMemoryInMB;
    }

    public void setBulkMemoryInMB(int bulkMemoryInMB) {
        this.bulkMemoryInMB = bulkMemoryInMB;
    }

    public int getConcurrentBatchCommits() {
        return concurrentBatchCommits;
    }

    public void setConcurrentBatchCommits(int concurrentBatchCommits) {
        this.concurrentBatchCommits = concurrentBatchCommits;
    }
}
