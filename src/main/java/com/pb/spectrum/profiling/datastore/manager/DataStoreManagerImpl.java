/*
 * Answers data-quality and malformed-record questions for one table of a profile run by searching
 * the OpenSearch index built for that table. Each public method first turns the run id and table
 * name into a runtime table id through the run configuration provider. It then builds a store
 * client for that id, against either the main index or the malformed-records index, and sends a
 * search request. Rule expressions become queries through QueryAdapter, using the custom semantic
 * types. All four collaborators arrive through setters and must be set before any public method
 * runs; when no runtime table entity exists, the methods return zero counts or empty lists without
 * contacting the store.
 */
package com.pb.spectrum.profiling.datastore.manager;

import com.pb.spectrum.dataqualityrules.config.entities.DQRule;
import com.pb.spectrum.dataqualityrules.result.DQResult;
import com.pb.spectrum.dataqualityrules.result.DQResultPreview;
import com.pb.spectrum.dataqualityrules.result.MalformedResults;
import com.pb.spectrum.iosdk.datasource.Field;
import com.pb.spectrum.productsdk.profiling.rule.iometadata.MapObjectRuleOptionValue;
import com.pb.spectrum.productsdk.profiling.rule.iometadata.RuleOptionValue;
import com.pb.spectrum.productsdk.profiling.rule.iometadata.ServiceConfiguration;
import com.pb.spectrum.profiling.api.SourceConfig;
import com.pb.spectrum.profiling.api.Table;
import com.pb.spectrum.profiling.common.ProfilingUtil;
import com.pb.spectrum.profiling.common.datastore.ProfilingDataStoreClientFactory;
import com.pb.spectrum.profiling.common.datastore.ProfilingStoreClient;
import com.pb.spectrum.profiling.common.datastore.elastic.IndexConfiguration;
import com.pb.spectrum.profiling.common.datastore.elastic.ProfileRunConcurrentSettings;
import com.pb.spectrum.profiling.datastore.adapter.QueryAdapter;
import com.pb.spectrum.profiling.exception.IntegrationException;
import com.pb.spectrum.profiling.glossaryintegration.CustomSemanticTypeProvider;
import com.pb.spectrum.profiling.persistence.ProfileRuntimeEntity;
import com.pb.spectrum.profiling.persistence.ProfileRuntimeToTableEntity;
import com.pb.spectrum.profiling.runtime.ProfileRunConfigurationProvider;
import com.pb.spectrum.profiling.runtime.ProfilerRuntimeException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.opensearch.action.search.SearchRequest;
import org.opensearch.action.search.SearchResponse;
import org.opensearch.action.search.SearchType;
import org.opensearch.client.RequestOptions;
import org.opensearch.client.indices.GetIndexRequest;
import org.opensearch.index.query.QueryBuilder;
import org.opensearch.index.query.QueryBuilders;
import org.opensearch.search.SearchHit;
import org.opensearch.search.builder.SearchSourceBuilder;

public class DataStoreManagerImpl implements DataStoreManager {

    /**
     * Builds the store clients; each call in this class creates a new client from an index
     * configuration.
     */
    private ProfilingDataStoreClientFactory profilingDataStoreClientFactory;

    /**
     * Supplies batch size, bulk memory and concurrent commit settings that are copied onto every
     * index configuration before a client is created.
     */
    private ProfileRunConcurrentSettings profileRunConcurrentSettings;

    /**
     * Looks up run-level and table-level runtime entities; the table entity's id is what names the
     * index searched.
     */
    private ProfileRunConfigurationProvider profilerRunConfigurationProvider;

    private CustomSemanticTypeProvider customSemanticTypeProvider;

    public void setProfilingDataStoreClientFactory(ProfilingDataStoreClientFactory profilingDataStoreClientFactory) {
        this.profilingDataStoreClientFactory = profilingDataStoreClientFactory;
    }

    public void setProfileRunConcurrentSettings(ProfileRunConcurrentSettings profileRunConcurrentSettings) {
        this.profileRunConcurrentSettings = profileRunConcurrentSettings;
    }

    public void setProfilerRunConfigurationProvider(ProfileRunConfigurationProvider profilerRunConfigurationProvider) {
        this.profilerRunConfigurationProvider = profilerRunConfigurationProvider;
    }

    public void setCustomSemanticTypeProvider(CustomSemanticTypeProvider customSemanticTypeProvider) {
        this.customSemanticTypeProvider = customSemanticTypeProvider;
    }

    /**
     * Runs two searches on the same index, both with exact total tracking: the rule query gives
     * the matching count and a match-all query gives the table size. Only the totals are read,
     * although up to 1000 hits are fetched each time. For example, 250 matching documents out of
     * 1000 give DQResult(250, 1000). Both counts stay 0 when the run has no entity for this table.
     */
    @Override
    public DQResult getDQResult(long profileRunId, DQRule dqRule) throws IntegrationException {
        long totalSearchHits = 0;
        long totalRecords = 0;
        try {
            //Get Profile Runtime Table Id
            String profileRuntimeToTableId = getProfileTableRuntimeId(profileRunId, dqRule.getTableName());

            if (null != profileRuntimeToTableId) {
                //Get Connection for Elastic search
                ProfilingStoreClient profilingStoreClient = getProfilingStoreClient(profileRuntimeToTableId);

                //Get total records for the query
                totalSearchHits = profilingStoreClient.getHighLevelRestClient()
                        .search(getSearchRequest(
                                QueryAdapter.getQuery(dqRule.getRuleExpression(), customSemanticTypeProvider.getCustomSemanticTypes()),
                                profilingStoreClient.getIndexName(), null, 0, 1000), RequestOptions.DEFAULT)
                        .getHits().getTotalHits().value;

                //Get total records in the table
                totalRecords = profilingStoreClient.getHighLevelRestClient()
                        .search(getSearchRequest(QueryBuilders.matchAllQuery(),
                                profilingStoreClient.getIndexName(), null, 0, 1000), RequestOptions.DEFAULT)
                        .getHits().getTotalHits().value;
            }
        } catch (Exception e) {
            //Prefer the message of the first suppressed exception, if any
            throw new IntegrationException(Arrays.stream(e.getSuppressed()).findFirst().map(Throwable::getMessage).orElse(e.getMessage()));
        }
        return new DQResult(totalSearchHits, totalRecords);
    }

    /**
     * Returns the _source maps of one page of documents, taken from offset for up to limit hits,
     * that pass the rule when forValidPreview is true and fail it otherwise. IOException and
     * ProfilerRuntimeException are printed and yield an empty preview; other runtime exceptions
     * reach the caller.
     */
    @Override
    public DQResultPreview getDQResultPreview(long profileRunId, DQRule dqRule, String[] previewForColumns, boolean forValidPreview, int offset, int limit) {
        List<Map<String, Object>> results = new ArrayList<>();
        try {
            //Get Profile Runtime Table Id
            String profileRuntimeToTableId = getProfileTableRuntimeId(profileRunId, dqRule.getTableName());

            if (null != profileRuntimeToTableId) {

                //Get source columns if user not defined it
                if (null == previewForColumns) {
                    // Default columns are the selected output fields of the
                    // "Prof_Spectrum_Service" rule for this table, followed by the table's source
                    // columns, so service results lead each preview row.
                    ProfileRuntimeEntity profileRuntimeEntity = profilerRunConfigurationProvider.getProfileRuntimeEntity(profileRunId);
                    previewForColumns = getColumnsForPreview(profileRuntimeEntity.getProfileConfiguration().getSourceConfig(), dqRule, getServiceConfigFields(profileRuntimeEntity.getProfileConfiguration().getRules().get("Prof_Spectrum_Service"), dqRule.getTableName()));
                }

                //Get Connection for Elastic search
                ProfilingStoreClient profilingStoreClient = getProfilingStoreClient(profileRuntimeToTableId);

                //Get source records for the query
                QueryBuilder query = QueryAdapter.getQuery(dqRule.getRuleExpression(), customSemanticTypeProvider.getCustomSemanticTypes());
                if (!forValidPreview) {
                    // mustNot wraps the rule query, so the invalid preview returns exactly the
                    // documents the rule query does not match.
                    query = QueryBuilders.boolQuery().mustNot(query);
                }

                SearchResponse searchResponse = profilingStoreClient.getHighLevelRestClient()
                        .search(getSearchRequest(query, profilingStoreClient.getIndexName(),
                                previewForColumns, offset, limit), RequestOptions.DEFAULT);

                // Each hit contributes its source map, restricted to previewForColumns by the
                // request's fetchSource filter.
                for (SearchHit hit : searchResponse.getHits()) {
                    results.add(hit.getSourceAsMap());
                }

            }
        } catch (IOException | ProfilerRuntimeException e) {
            e.printStackTrace();
        }
        return new DQResultPreview(results);
    }

    /**
     * Finds a configured table whose name equals the rule's table name ignoring case; get() throws
     * NoSuchElementException when none matches. Service columns go first: service
     * ["Geo~addr_city"] and source ["id","name"] give ["Geo~addr_city","id","name"]. With no
     * service columns the source columns are returned unchanged.
     */
    private String[] getColumnsForPreview(SourceConfig sourceConfig, DQRule rule, String[] serviceColumns) {
        String[] sourceColumns =  sourceConfig.getTables().stream()
                .filter(table -> table.getName().equalsIgnoreCase(rule.getTableName())).findAny().get().getColumns().stream().map(Field::getName).toArray(String[]::new);
        if(serviceColumns.length>0){
            String[] mergedarray = new String[serviceColumns.length+sourceColumns.length];
            System.arraycopy(serviceColumns, 0, mergedarray, 0, serviceColumns.length);
            System.arraycopy(sourceColumns, 0, mergedarray, serviceColumns.length, sourceColumns.length);
            sourceColumns = mergedarray;
        }
        return sourceColumns;
    }

    /**
     * Counts documents in the malformed-records index for the table, or returns 0 when the run has
     * no entity for the table or the index does not exist. Every exception is rethrown as
     * IntegrationException carrying only its message.
     */
    @Override
    public long getMalformedRecords(long profileRunId, String tableName) throws IntegrationException {
        long malformedRecords = 0;
        try {
            //Get Profile Runtime Table Id
            String profileRuntimeToTableId = getProfileTableRuntimeId(profileRunId, tableName);

            if (null != profileRuntimeToTableId) {
                //Get Connection for Elastic search
                ProfilingStoreClient profilingStoreClient = getProfilingStoreClientMalformed(profileRuntimeToTableId);

                // The existence check comes first because a run without malformed records may have
                // no such index, and searching a missing index raises an error instead of giving
                // zero.
                boolean malformedIndexExist = profilingStoreClient.getHighLevelRestClient()
                        .indices()
                        .exists(new GetIndexRequest(profilingStoreClient.getIndexName()), RequestOptions.DEFAULT);

                if(malformedIndexExist){
                    //Get total malformed records
                    malformedRecords = profilingStoreClient.getHighLevelRestClient()
                            .search(getMalformedSearchRequest(QueryBuilders.matchAllQuery(),
                                    profilingStoreClient.getIndexName()), RequestOptions.DEFAULT)
                            .getHits().getTotalHits().value;
                }

            }
            return malformedRecords;
        } catch (Exception e) {
            throw new IntegrationException(e.getMessage());
        }
    }

    /**
     * Returns at most 1000 malformed documents, the fixed size of the malformed search. There is
     * no existence check here, so a missing index is printed as an error and an empty result is
     * returned.
     */
    @Override
    public MalformedResults getMalformedResults(long profileRunId, String tableName) {
        List<Map<String, Object>> results = new ArrayList<>();
        try {
            //Get Profile Runtime Table Id
            String profileRuntimeToTableId = getProfileTableRuntimeId(profileRunId, tableName);

            if (null != profileRuntimeToTableId) {
                //Get Connection for Elastic search
                ProfilingStoreClient profilingStoreClient = getProfilingStoreClientMalformed(profileRuntimeToTableId);

                //Get malformed records
                SearchResponse searchResponse = profilingStoreClient.getHighLevelRestClient()
                        .search(getMalformedSearchRequest(QueryBuilders.matchAllQuery(),
                                          profilingStoreClient.getIndexName()), RequestOptions.DEFAULT);

                for (SearchHit hit : searchResponse.getHits()) {
                    results.add(hit.getSourceAsMap());
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new MalformedResults(results);
    }

    /**
     * Returns null when the provider has no entity for this run and table name; every caller
     * treats null as "nothing to search".
     */
    private String getProfileTableRuntimeId(long profileRunId, String tableName) {
        String profileRuntimeToTableId = null;
        ProfileRuntimeToTableEntity profileRuntimeTableEntity = profilerRunConfigurationProvider.getProfileRuntimeTableEntity(profileRunId, tableName);
        if (null != profileRuntimeTableEntity) {
            profileRuntimeToTableId = profileRuntimeTableEntity.getProfileTableRuntimeId();
        }
        return profileRuntimeToTableId;
    }

    /**
     * The indexName argument is the runtime table id; ProfilingUtil derives the default index
     * configuration from it before the shared concurrency settings are applied.
     */
    private ProfilingStoreClient getProfilingStoreClient(String indexName) {
        IndexConfiguration indexConfiguration = ProfilingUtil.getDefaultIndexConfiguration(indexName);

        indexConfiguration.setBatchSize(profileRunConcurrentSettings.getBatchSize());
        indexConfiguration.setBulkMemoryInMB(profileRunConcurrentSettings.getBulkMemoryInMB());
        indexConfiguration.setConcurrentBatchCommit(profileRunConcurrentSettings.getConcurrentBatchCommits());

        return profilingDataStoreClientFactory.createESClient(indexConfiguration);
    }

    /**
     * Same as getProfilingStoreClient, except the configuration comes from
     * ProfilingUtil.getIndexConfiguration with the "prof_malformedrecords" value, which selects
     * the malformed-records index for the same runtime table id.
     */
    private ProfilingStoreClient getProfilingStoreClientMalformed(String indexName) {
        IndexConfiguration indexConfiguration = ProfilingUtil.getIndexConfiguration(indexName,"prof_malformedrecords");

        indexConfiguration.setBatchSize(profileRunConcurrentSettings.getBatchSize());
        indexConfiguration.setBulkMemoryInMB(profileRunConcurrentSettings.getBulkMemoryInMB());
        indexConfiguration.setConcurrentBatchCommit(profileRunConcurrentSettings.getConcurrentBatchCommits());

        return profilingDataStoreClientFactory.createESClient(indexConfiguration);
    }

    /**
     * Builds a paged search: from is offset and size is the page size. trackTotalHits(true) makes
     * the reported total exact; without it OpenSearch stops counting at 10,000 by default. A null
     * previewForColumns means the full source is returned; otherwise only the listed fields are
     * included.
     */
    private SearchRequest getSearchRequest(QueryBuilder queryBuilder, String indexName, String[] previewForColumns, int offset, int size) {
        SearchRequest searchRequest = new SearchRequest(indexName);
        searchRequest.searchType(SearchType.QUERY_THEN_FETCH);
        SearchSourceBuilder searchSourceBuilder = new SearchSourceBuilder();
        searchSourceBuilder.query(queryBuilder);
        searchSourceBuilder.trackTotalHits(true);
        searchSourceBuilder.fetchSource(previewForColumns, null);
        searchSourceBuilder.from(offset);
        searchSourceBuilder.size(size);
        searchRequest.source(searchSourceBuilder);

        return searchRequest;
    }

    /**
     * Builds a search that fetches the first 1000 hits without setting trackTotalHits or a source
     * filter, so full documents are returned.
     */
    private SearchRequest getMalformedSearchRequest(QueryBuilder queryBuilder, String indexName) {
        SearchRequest searchRequest = new SearchRequest(indexName);
        searchRequest.searchType(SearchType.QUERY_THEN_FETCH);
        SearchSourceBuilder searchSourceBuilder = new SearchSourceBuilder();
        searchSourceBuilder.query(queryBuilder);
        searchSourceBuilder.size(1000);
        searchRequest.source(searchSourceBuilder);

        return searchRequest;
    }

    /**
     * Reads the "ruleconfiguration" option and, only when it is a MapObjectRuleOptionValue,
     * returns its "serviceconfiguration" list. It returns null for a null map, a missing option or
     * any other option type.
     */
    private List<ServiceConfiguration> getServiceConfiguration(Map<String, RuleOptionValue> serviceRuleConfig) {
        List<ServiceConfiguration> serviceConfiguration = null;
        if (serviceRuleConfig != null) {
            RuleOptionValue selectedMapobjectValue = serviceRuleConfig.get("ruleconfiguration");
            if (null != selectedMapobjectValue  && selectedMapobjectValue instanceof MapObjectRuleOptionValue) {
                Map<String, List<ServiceConfiguration>> config = ((MapObjectRuleOptionValue) selectedMapobjectValue).getValue();
                serviceConfiguration = config.get("serviceconfiguration");
            }
        }
        return serviceConfiguration;
    }

    /**
     * Uses only the first service configuration whose filename equals the table name ignoring
     * case. It emits one entry per selected output field of each mapping, formed as service name,
     * "~", and the field name with dots turned into underscores: service "Geo" with field
     * "addr.city" gives "Geo~addr_city". With no matching configuration the result is an empty
     * array, which makes getColumnsForPreview return only the source columns.
     */
    private String[] getServiceConfigFields(Map<String, RuleOptionValue> serviceRuleConfig, String tablename) {
        List<String> fields = new ArrayList<>();
        List<ServiceConfiguration> serviceConfiguration = getServiceConfiguration(serviceRuleConfig);
        if (serviceConfiguration != null) {
            serviceConfiguration = serviceConfiguration.stream().filter(configuration -> configuration.getFilename().equalsIgnoreCase(tablename)).collect(Collectors.toList());
            if (!serviceConfiguration.isEmpty()) {
                serviceConfiguration.get(0).getMapping().forEach(mapping -> {
                    mapping.getServiceoutputfields().stream().filter(outputField -> outputField.isSelected()).forEach(field -> {
                        fields.add(mapping.getServicename() + "~" + field.getName().replace(".","_"));
                    });
                });
            }
        }
        return getStringArray(fields);
    }

    private String[] getStringArray(List<String> arr)
    {
        // the object array is created first and then the string array is obtained from it
        Object[] objArr = arr.toArray();

        // Arrays.copyOf with String[].class gives a typed String array; it would throw
        // ArrayStoreException for a non-String element, which cannot occur because every element
        // added is a String.
        return Arrays.copyOf(objArr, objArr.length, String[].class);
    }
}
