/*
 * Tests ProfilingTaskSubmissionManagerImpl against in-memory collaborators by submitting tasks
 * over one data source, crm, with one table, customers, of columns city and name. Each test
 * submits through submit, then either reads back from the run store the profile that the engine
 * was given, or completes the run through the engine and inspects the last event that the runtime
 * manager passed to the recording event manager. JUnit Jupiter builds a new instance for each test
 * method, so every test starts with empty stores and run ids counted from 1.
 */
package com.pb.spectrum.profiling.integration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pb.spectrum.iosdk.datasource.Field;
import com.pb.spectrum.productsdk.profiling.deployable.RuleCategory;
import com.pb.spectrum.productsdk.profiling.rule.iometadata.MapObjectRuleOptionValue;
import com.pb.spectrum.productsdk.profiling.rule.iometadata.ServiceConfiguration;
import com.pb.spectrum.profiling.api.ConnectionSourceConfig;
import com.pb.spectrum.profiling.api.ProfilingTask;
import com.pb.spectrum.profiling.api.ProfilingTaskEvent;
import com.pb.spectrum.profiling.api.ProfilingTaskType;
import com.pb.spectrum.profiling.api.SamplingConfiguration;
import com.pb.spectrum.profiling.api.SourceConfig;
import com.pb.spectrum.profiling.api.Table;
import com.pb.spectrum.profiling.common.datastore.ProfilingDataStoreClientFactory;
import com.pb.spectrum.profiling.common.results.AggregationResults;
import com.pb.spectrum.profiling.config.entities.ProfileEntity;
import com.pb.spectrum.profiling.core.stats.persistence.column.ColumnStatisticsEntity;
import com.pb.spectrum.stubs.InMemoryProfilerExecutionManager;
import com.pb.spectrum.stubs.InMemoryRulesDeploymentProvider;
import com.pb.spectrum.stubs.InMemoryRunStore;
import com.pb.spectrum.stubs.InMemoryStatisticsManager;
import com.pb.spectrum.stubs.RecordingProductEventManager;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ProfilingTaskSubmissionManagerImplTest {
    /**
     * Shared by the engine, which adds a run on each submission, and the manager, whose
     * cancellations and history deletions the tests read back here.
     */
    private final InMemoryRunStore runStore = new InMemoryRunStore();
    /**
     * No test here calls writeRecords, the one stub method that uses the factory, so a factory
     * with default settings is enough and no data store is started.
     */
    private final InMemoryProfilerExecutionManager engine =
            new InMemoryProfilerExecutionManager(runStore, new ProfilingDataStoreClientFactory());
    private final InMemoryStatisticsManager statistics = new InMemoryStatisticsManager();
    private final RecordingProductEventManager events = new RecordingProductEventManager();
    private final ProfilingTaskSubmissionManagerImpl manager = new ProfilingTaskSubmissionManagerImpl();

    @BeforeEach
    void setUp() {
        // The five rules cover each category both selected and unselected, so each task type's
        // choice of rules yields a different set of names.
        InMemoryRulesDeploymentProvider rules = new InMemoryRulesDeploymentProvider();
        rules.deploy("Semantic_Selected", RuleCategory.SEMANTIC, true, Map.of());
        rules.deploy("Semantic_Other", RuleCategory.SEMANTIC, false, Map.of());
        rules.deploy("Internal", RuleCategory.INTERNAL, true, Map.of());
        rules.deploy("Default", RuleCategory.DEFAULT, true, Map.of());
        rules.deploy("Prof_Character_Analysis", RuleCategory.DEFAULT, false, Map.of());
        ProfilingTaskRuntimeManagerImpl runtimeManager = new ProfilingTaskRuntimeManagerImpl();
        runtimeManager.setProductEventManager(events);
        manager.setRulesDeploymentProvider(rules);
        manager.setProfilerRunConfigurationProvider(runStore);
        manager.setProfilerExecutionManager(engine);
        manager.setStatisticsManager(statistics);
        manager.setProfilingTaskRuntimeProvider(runtimeManager);
        // initialize runs after every setter; engine.complete reaches only completion managers
        // registered with the engine, and the event assertions below rely on the manager having
        // registered during this wiring.
        manager.initialize();
    }

    /**
     * Builds a task of exactly one type and returns the run id from submitTask, which the stub
     * engine hands out as 1, 2, 3 in call order.
     */
    private long submit(ProfilingTaskType type, List<ServiceConfiguration> services, SamplingConfiguration sampling) throws Exception {
        return manager.submitTask(new ProfilingTask(new ConnectionSourceConfig(
                List.of(new Table("customers", List.of(new Field("city"), new Field("name")))),
                new ConnectionSourceConfig.DataSourceInfo("crm")), List.of(type), services, sampling));
    }

    /** The profile that the engine received for the task. */
    private ProfileEntity profile(ProfilingTaskType type, List<ServiceConfiguration> services, SamplingConfiguration sampling) throws Exception {
        // Each call submits a new task; the run store entry is the ProfileEntity given to
        // engine.configureAndRunProfile, so this reads exactly what the engine received.
        return runStore.getProfileRuntimeEntity(submit(type, services, sampling)).getProfileConfiguration();
    }

    private Set<String> rules(ProfilingTaskType type, List<ServiceConfiguration> services) throws Exception {
        return profile(type, services, null).getRules().keySet();
    }

    private ProfilingTaskEvent lastEvent() {
        // Throws IndexOutOfBoundsException when no event has been recorded yet, since get(-1) is
        // then called on an empty list.
        return (ProfilingTaskEvent) events.getEvents().get(events.getEvents().size() - 1);
    }

    @Test
    void submitTaskHandsTheEngineTheRulesOfTheTaskType() throws Exception {
        // PrimitiveSemanticAnalysis takes the selected semantic rule alone, SemanticAnalysis takes
        // both semantic rules whatever their selection, and DataAnalysis takes the selected
        // internal rule; Prof_Character_Analysis joins TextDataAnalysis and ScorecardAnalysis
        // although it is not selected.
        assertEquals(Set.of("Semantic_Selected"), rules(ProfilingTaskType.PrimitiveSemanticAnalysis, null));
        assertEquals(Set.of("Semantic_Selected", "Semantic_Other"), rules(ProfilingTaskType.SemanticAnalysis, null));
        assertEquals(Set.of("Internal"), rules(ProfilingTaskType.DataAnalysis, null));
        assertEquals(Set.of("Default", "Prof_Character_Analysis"), rules(ProfilingTaskType.TextDataAnalysis, null));
        assertEquals(Set.of("Internal", "Prof_Character_Analysis"), rules(ProfilingTaskType.ScorecardAnalysis, null));

        // Prof_Spectrum_Service is never deployed, so the manager has to add it itself when
        // services are given; assertSame shows the list is passed on as the same instance under
        // ruleconfiguration, then serviceconfiguration.
        List<ServiceConfiguration> services = List.of(new ServiceConfiguration("customers", List.of()));
        ProfileEntity scorecard = profile(ProfilingTaskType.ScorecardAnalysis, services, null);
        assertEquals(Set.of("Internal", "Prof_Character_Analysis", "Prof_Spectrum_Service"), scorecard.getRules().keySet());
        assertSame(services, ((MapObjectRuleOptionValue) scorecard.getRules().get("Prof_Spectrum_Service")
                .get("ruleconfiguration")).getValue().get("serviceconfiguration"));
    }

    @Test
    void submitTaskSamplesTop500UnlessGivenAndNamesTheDataSource() throws Exception {
        // With no sampling given, the profile expects TOP sampling with a count of 500 and takes
        // its data source name from the task's DataSourceInfo.
        ProfileEntity profile = profile(ProfilingTaskType.DataAnalysis, null, null);
        assertEquals("TOP", profile.getSamplingConfiguration().getType());
        assertEquals(Map.of("count", "500"), profile.getSamplingConfiguration().getConfiguration());
        assertEquals("crm", profile.getSourceConfig().getDataSource());

        SamplingConfiguration given = new SamplingConfiguration();
        given.setConfiguration(Map.of("count", "1000"));
        // The given configuration reaches the profile as the same object, not a copy, so later
        // changes to it show in that profile too.
        assertSame(given, profile(ProfilingTaskType.DataAnalysis, null, given).getSamplingConfiguration());
    }

    @Test
    void successfulRunDispatchesTheMostFrequentSemanticTypes() throws Exception {
        long runId = submit(ProfilingTaskType.SemanticAnalysis, null, null);
        // Of the city statistics, only SemanticTypeAggregator feeds the expected event; the
        // PatternAggregator entry leaves no trace in it.
        statistics.put(runId, "crm", "customers", "city", List.of(
                new ColumnStatisticsEntity("PatternAggregator", new AggregationResults(Map.of("Aaaa", 90), 120)),
                new ColumnStatisticsEntity("SemanticTypeAggregator", new AggregationResults(Map.of("Name", 12, "City", 30, "Zip", 1), 120))));
        engine.complete(runId, "Success", "Completed");

        ProfilingTaskEvent event = lastEvent();
        // Wrapping three values in a list compares them with one assertion.
        assertEquals(List.of(runId, "Success", "Completed"), List.of(event.getDataAnalysisRunId(), event.getStatus(), event.getDescription()));
        // City has the largest count, and 30 out of 120 sampled rows gives 25.0 percent; Name (10
        // percent) and Zip (about 0.8 percent) are dropped. The name column has no statistics, the
        // stub returns an empty list, and the column maps to an empty map.
        assertEquals(Map.of("customers", Map.of("SemanticAnalysis", Map.of("city", Map.of("City", 25.0f), "name", Map.of()))),
                event.getDataAnalysis());
        // The stub run store drops runs only in deleteHistory, so null here shows that the manager
        // deleted the run's history after dispatching the event.
        assertNull(runStore.getProfileRuntimeEntity(runId));
    }

    @Test
    void otherRunsDispatchStatusAloneOrNothing() throws Exception {
        long failedRunId = submit(ProfilingTaskType.SemanticAnalysis, null, null);
        // A failed run still yields an event carrying the engine's status and description, but no
        // analysis.
        engine.complete(failedRunId, "Failed", "Source not reachable");
        assertEquals(List.of(failedRunId, "Failed", "Source not reachable"),
                List.of(lastEvent().getDataAnalysisRunId(), lastEvent().getStatus(), lastEvent().getDescription()));
        assertNull(lastEvent().getDataAnalysis());
        assertNull(runStore.getProfileRuntimeEntity(failedRunId));

        SamplingConfiguration sampling = new SamplingConfiguration();
        sampling.setConfiguration(Map.of("count", "1000"));
        long sampledRunId = submit(ProfilingTaskType.SemanticAnalysis, null, sampling);
        // A successful run sampled with a count other than the default of 500 dispatches its run
        // id but no analysis.
        engine.complete(sampledRunId, "Success", "Completed");
        assertEquals(sampledRunId, lastEvent().getDataAnalysisRunId());
        assertNull(lastEvent().getDataAnalysis());

        // The same object is changed only after the sampled run has completed; since profiles hold
        // this very instance, an earlier change would also have altered that run's profile.
        sampling.setConfiguration(Map.of("percent", "10"));
        // Sampling configured by percent, with no count, also gives no analysis, yet the run's
        // history is still deleted.
        long uncountedRunId = submit(ProfilingTaskType.SemanticAnalysis, null, sampling);
        engine.complete(uncountedRunId, "Success", "Completed");
        assertEquals(uncountedRunId, lastEvent().getDataAnalysisRunId());
        assertNull(lastEvent().getDataAnalysis());
        assertNull(runStore.getProfileRuntimeEntity(uncountedRunId));

        ProfileEntity otherProfile = new ProfileEntity();
        // addRun reads the source config's tables, so a profile without one would throw; an empty
        // list registers the run with no tables.
        otherProfile.setSourceConfig(new SourceConfig(List.of()));
        long otherRunId = engine.configureAndRunProfile(otherProfile);
        engine.complete(otherRunId, "Success", "Completed");
        // The run started directly on the engine, not through the manager, adds no event to the
        // three dispatched above and is not deleted from the run store.
        assertEquals(3, events.getEvents().size());
        assertNotNull(runStore.getProfileRuntimeEntity(otherRunId));
    }

    @Test
    void cancelTaskCancelsTheRun() throws Exception {
        long runId = submit(ProfilingTaskType.DataAnalysis, null, null);
        manager.cancelTask(runId);
        // The stub records a run as cancelled only through cancelProfileRun, so true shows that
        // cancelTask passed the same run id to the run store.
        assertTrue(runStore.isCancelled(runId));
    }
}
