/*
 * Stand-in for the profiling engine (ProfilerExecutionManager): it registers each run in the run
 * store, writes the records that a run would produce into the data store, and completes a run on
 * request.
 */
package com.pb.spectrum.stubs;

import com.pb.spectrum.profiling.common.ProfilingException;
import com.pb.spectrum.profiling.common.ProfilingUtil;
import com.pb.spectrum.profiling.common.datastore.ProfilingDataStoreClientFactory;
import com.pb.spectrum.profiling.common.datastore.ProfilingStoreClient;
import com.pb.spectrum.profiling.config.entities.ProfileEntity;
import com.pb.spectrum.profiling.runtime.job.ProfileStatus;
import com.pb.spectrum.profiling.runtime.job.ProfilerExecutionManager;
import com.pb.spectrum.profiling.runtime.job.ProfilingTaskCompletionManager;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import org.opensearch.action.bulk.BulkRequest;
import org.opensearch.action.index.IndexRequest;
import org.opensearch.action.support.WriteRequest;
import org.opensearch.client.RequestOptions;
import org.opensearch.client.indices.CreateIndexRequest;
import org.opensearch.common.xcontent.XContentType;

public class InMemoryProfilerExecutionManager implements ProfilerExecutionManager {
    /** Strings become keyword fields, so that term, prefix, wildcard and regexp match whole values. */
    private static final String STRINGS_AS_KEYWORDS =
            "{\"dynamic_templates\":[{\"strings\":{\"match_mapping_type\":\"string\",\"mapping\":{\"type\":\"keyword\"}}}]}";

    private final AtomicLong lastRunId = new AtomicLong();
    private final List<ProfilingTaskCompletionManager> completionManagers = new CopyOnWriteArrayList<>();
    private final InMemoryRunStore runStore;
    private final ProfilingDataStoreClientFactory clientFactory;

    public InMemoryProfilerExecutionManager(InMemoryRunStore runStore, ProfilingDataStoreClientFactory clientFactory) {
        this.runStore = runStore;
        this.clientFactory = clientFactory;
    }

    @Override
    public long configureAndRunProfile(ProfileEntity profileEntity) {
        long profileRunId = lastRunId.incrementAndGet();
        runStore.addRun(profileRunId, profileEntity);
        return profileRunId;
    }

    @Override
    public void registerCompletionManager(ProfilingTaskCompletionManager completionManager) {
        completionManagers.add(completionManager);
    }

    public void complete(long profileRunId, String status, String description) throws ProfilingException {
        for (ProfilingTaskCompletionManager completionManager : completionManagers) {
            completionManager.onComplete(new ProfileStatus(profileRunId, status, description));
        }
    }

    /**
     * Writes the records into the index of the run's table, or into its malformed-records index.
     */
    public void writeRecords(long profileRunId, String tableName, boolean malformed, List<Map<String, Object>> records)
            throws IOException {
        String tableId = runStore.getProfileRuntimeTableEntity(profileRunId, tableName).getProfileTableRuntimeId();
        ProfilingStoreClient client = clientFactory.createESClient(malformed
                ? ProfilingUtil.getIndexConfiguration(tableId, "prof_malformedrecords")
                : ProfilingUtil.getDefaultIndexConfiguration(tableId));
        client.getHighLevelRestClient().indices().create(new CreateIndexRequest(client.getIndexName())
                .mapping(STRINGS_AS_KEYWORDS, XContentType.JSON), RequestOptions.DEFAULT);
        BulkRequest bulkRequest = new BulkRequest(client.getIndexName()).setRefreshPolicy(WriteRequest.RefreshPolicy.IMMEDIATE);
        records.forEach(record -> bulkRequest.add(new IndexRequest().source(record)));
        if (client.getHighLevelRestClient().bulk(bulkRequest, RequestOptions.DEFAULT).hasFailures()) {
            throw new IOException("records not written to " + client.getIndexName());
        }
    }
}
