/*
 * Example host: does the platform's part of loading this module (creates its beans, sets their
 * collaborators, calls initialize()) with the stand-ins of stubs/, then runs each job once.
 */
package com.pb.spectrum.stubs;

import com.pb.spectrum.api.glossary.config.SemanticType;
import com.pb.spectrum.api.glossary.config.rule.RuleType;
import com.pb.spectrum.api.glossary.config.rule.SemanticTypeIdentificationRule;
import com.pb.spectrum.api.glossary.dataqualityrules.config.ColumnField;
import com.pb.spectrum.api.glossary.dataqualityrules.config.ColumnOperand;
import com.pb.spectrum.api.glossary.dataqualityrules.config.Operator;
import com.pb.spectrum.api.glossary.dataqualityrules.config.UnitRuleExpression;
import com.pb.spectrum.api.glossary.dataqualityrules.config.ValueOperand;
import com.pb.spectrum.dataqualityrules.config.entities.DQRule;
import com.pb.spectrum.iosdk.datasource.Field;
import com.pb.spectrum.productsdk.profiling.AggregatorType;
import com.pb.spectrum.productsdk.profiling.deployable.RuleCategory;
import com.pb.spectrum.profiling.api.ConnectionSourceConfig;
import com.pb.spectrum.profiling.api.ProfilingTask;
import com.pb.spectrum.profiling.api.ProfilingTaskType;
import com.pb.spectrum.profiling.api.Table;
import com.pb.spectrum.profiling.common.datastore.ProfilingDataStoreClientFactory;
import com.pb.spectrum.profiling.common.datastore.elastic.ProfileRunConcurrentSettings;
import com.pb.spectrum.profiling.common.results.AggregationResults;
import com.pb.spectrum.profiling.core.stats.persistence.column.ColumnStatisticsEntity;
import com.pb.spectrum.profiling.datastore.manager.DataStoreManagerImpl;
import com.pb.spectrum.profiling.integration.ProfilingTaskRuntimeManagerImpl;
import com.pb.spectrum.profiling.integration.ProfilingTaskSubmissionManagerImpl;

import java.util.List;
import java.util.Map;

public final class ExampleHost {
    public static void main(String[] args) throws Exception {
        ProfilingDataStoreClientFactory clientFactory = new ProfilingDataStoreClientFactory();
        clientFactory.setPort(OpenSearchNode.start());
        InMemoryRunStore runStore = new InMemoryRunStore();
        InMemoryProfilerExecutionManager engine = new InMemoryProfilerExecutionManager(runStore, clientFactory);
        InMemoryStatisticsManager statistics = new InMemoryStatisticsManager();
        InMemoryRulesDeploymentProvider rules = new InMemoryRulesDeploymentProvider();
        rules.deploy("Prof_Semantic_Types", RuleCategory.SEMANTIC, true, Map.of());
        InMemoryCustomSemanticTypeProvider semanticTypes = new InMemoryCustomSemanticTypeProvider();
        semanticTypes.put(new SemanticType("ZipCode"), new SemanticTypeIdentificationRule(RuleType.MATCHES, List.of("[0-9]{5}")));
        RecordingProductEventManager events = new RecordingProductEventManager();

        DataStoreManagerImpl dataStoreManager = new DataStoreManagerImpl();
        dataStoreManager.setProfilingDataStoreClientFactory(clientFactory);
        dataStoreManager.setProfileRunConcurrentSettings(new ProfileRunConcurrentSettings());
        dataStoreManager.setProfilerRunConfigurationProvider(runStore);
        dataStoreManager.setCustomSemanticTypeProvider(semanticTypes);
        ProfilingTaskRuntimeManagerImpl runtimeManager = new ProfilingTaskRuntimeManagerImpl();
        runtimeManager.setProductEventManager(events);
        ProfilingTaskSubmissionManagerImpl submissionManager = new ProfilingTaskSubmissionManagerImpl();
        submissionManager.setRulesDeploymentProvider(rules);
        submissionManager.setProfilerRunConfigurationProvider(runStore);
        submissionManager.setProfilerExecutionManager(engine);
        submissionManager.setStatisticsManager(statistics);
        submissionManager.setProfilingTaskRuntimeProvider(runtimeManager);
        submissionManager.initialize();

        ProfilingTask task = new ProfilingTask(new ConnectionSourceConfig(List.of(
                new Table("customers", List.of(new Field("name"), new Field("zip"))),
                new Table("orders", List.of(new Field("item")))), new ConnectionSourceConfig.DataSourceInfo("crm")),
                List.of(ProfilingTaskType.SemanticAnalysis), null, null);
        long runId = submissionManager.submitTask(task);
        System.out.println("Submitted run " + runId);

        engine.writeRecords(runId, "customers", false, List.of(Map.of("name", "Ann", "zip", "02110"),
                Map.of("name", "Bob", "zip", "8020"), Map.of("name", "Cyd", "zip", "10001")));
        engine.writeRecords(runId, "customers", true, List.of(Map.of("line", "Dee;;;"), Map.of("line", "\"Eve")));
        DQRule rule = new DQRule("customers", new UnitRuleExpression(Operator.MATCHESSEMANTIC,
                new ColumnOperand(new ColumnField("zip", "string")), new ValueOperand("ZipCode")));
        System.out.println("getDQResult, zip is a ZipCode: " + dataStoreManager.getDQResult(runId, rule));
        System.out.println("getDQResultPreview, passing: "
                + dataStoreManager.getDQResultPreview(runId, rule, null, true, 0, 10).getRecords());
        System.out.println("getDQResultPreview, failing: "
                + dataStoreManager.getDQResultPreview(runId, rule, null, false, 0, 10).getRecords());
        System.out.println("getMalformedRecords: " + dataStoreManager.getMalformedRecords(runId, "customers"));
        System.out.println("getMalformedResults: " + dataStoreManager.getMalformedResults(runId, "customers").getRecords());

        statistics.put(runId, "crm", "customers", "zip", List.of(new ColumnStatisticsEntity(
                AggregatorType.SemanticTypeAggregator.toString(), new AggregationResults(Map.of("ZipCode", 2, "Number", 1), 3))));
        engine.complete(runId, "Success", "Completed");
        System.out.println("Dispatched: " + events.getEvents());

        long secondRunId = submissionManager.submitTask(task);
        submissionManager.cancelTask(secondRunId);
        System.out.println("Run " + secondRunId + " cancelled: " + runStore.isCancelled(secondRunId));
        System.exit(0);
    }
}
