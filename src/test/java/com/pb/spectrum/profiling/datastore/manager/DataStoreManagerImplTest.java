/*
 * Runs DataStoreManagerImpl against an OpenSearch node started for the test: writeRun wires the
 * manager and writes one run before any test, and each test reads that run through the manager's
 * result, preview and malformed-record methods. The manager and run id are static and shared, so a
 * test that wrote to the run would change every other test's answers.
 */
package com.pb.spectrum.profiling.datastore.manager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.pb.spectrum.api.glossary.config.SemanticType;
import com.pb.spectrum.api.glossary.config.rule.RuleType;
import com.pb.spectrum.api.glossary.config.rule.SemanticTypeIdentificationRule;
import com.pb.spectrum.api.glossary.dataqualityrules.config.ANDRuleExpression;
import com.pb.spectrum.api.glossary.dataqualityrules.config.ColumnField;
import com.pb.spectrum.api.glossary.dataqualityrules.config.ColumnOperand;
import com.pb.spectrum.api.glossary.dataqualityrules.config.ORRuleExpression;
import com.pb.spectrum.api.glossary.dataqualityrules.config.Operand;
import com.pb.spectrum.api.glossary.dataqualityrules.config.Operator;
import com.pb.spectrum.api.glossary.dataqualityrules.config.RangeOperand;
import com.pb.spectrum.api.glossary.dataqualityrules.config.RuleExpression;
import com.pb.spectrum.api.glossary.dataqualityrules.config.UnitRuleExpression;
import com.pb.spectrum.api.glossary.dataqualityrules.config.ValueOperand;
import com.pb.spectrum.dataqualityrules.config.entities.DQRule;
import com.pb.spectrum.dataqualityrules.result.DQResult;
import com.pb.spectrum.iosdk.datasource.Field;
import com.pb.spectrum.productsdk.profiling.rule.iometadata.MapObjectRuleOptionValue;
import com.pb.spectrum.productsdk.profiling.rule.iometadata.ServiceConfiguration;
import com.pb.spectrum.profiling.api.SourceConfig;
import com.pb.spectrum.profiling.api.Table;
import com.pb.spectrum.profiling.common.datastore.ProfilingDataStoreClientFactory;
import com.pb.spectrum.profiling.common.datastore.elastic.ProfileRunConcurrentSettings;
import com.pb.spectrum.profiling.config.entities.ProfileEntity;
import com.pb.spectrum.profiling.exception.IntegrationException;
import com.pb.spectrum.stubs.InMemoryCustomSemanticTypeProvider;
import com.pb.spectrum.stubs.InMemoryProfilerExecutionManager;
import com.pb.spectrum.stubs.InMemoryRunStore;
import com.pb.spectrum.stubs.OpenSearchNode;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class DataStoreManagerImplTest {
    private static final DataStoreManagerImpl manager = new DataStoreManagerImpl();
    private static long runId;

    @BeforeAll
    static void writeRun() throws Exception {
        ProfilingDataStoreClientFactory clientFactory = new ProfilingDataStoreClientFactory();
        // Only the port changes and the host stays localhost; it is set before any client exists,
        // since the factory builds its connection once.
        clientFactory.setPort(OpenSearchNode.start());
        InMemoryRunStore runStore = new InMemoryRunStore();
        InMemoryCustomSemanticTypeProvider semanticTypes = new InMemoryCustomSemanticTypeProvider();
        // Five digits only: of the zips 02110, 8020 and ABCDE, only 02110 is expected to pass, and
        // id 3 has no zip.
        semanticTypes.put(new SemanticType("ZipCode"), new SemanticTypeIdentificationRule(RuleType.MATCHES, List.of("[0-9]{5}")));
        // Only Dan's Denver record is in this list.
        semanticTypes.put(new SemanticType("Colorado"), new SemanticTypeIdentificationRule(RuleType.EXISTS_IN, List.of("Denver", "Boulder")));
        // The same factory and run store as the engine below, so both sides see one run and its
        // indexes.
        manager.setProfilingDataStoreClientFactory(clientFactory);
        manager.setProfileRunConcurrentSettings(new ProfileRunConcurrentSettings());
        manager.setProfilerRunConfigurationProvider(runStore);
        manager.setCustomSemanticTypeProvider(semanticTypes);

        MapObjectRuleOptionValue services = new MapObjectRuleOptionValue();
        // Geo keeps addr.city and drops addr.zip; the preview-without-columns test relies on that
        // flag.
        services.setValue(Map.of("serviceconfiguration", List.of(new ServiceConfiguration("CUSTOMERS", List.of(
                new ServiceConfiguration.Mapping("Geo", List.of(new ServiceConfiguration.OutputField("addr.city", true),
                        new ServiceConfiguration.OutputField("addr.zip", false))))))));
        ProfileEntity profile = new ProfileEntity();
        // customers declares only id and name, though its records carry more fields; orders gets
        // no records.
        profile.setSourceConfig(new SourceConfig(List.of(
                new Table("customers", List.of(new Field("id"), new Field("name"))), new Table("orders", List.of()))));
        profile.setRules(Map.of("Prof_Spectrum_Service", Map.of("ruleconfiguration", services)));
        InMemoryProfilerExecutionManager engine = new InMemoryProfilerExecutionManager(runStore, clientFactory);
        runId = engine.configureAndRunProfile(profile);
        // Regular records (false): only id 1 has the Geo columns, id 2 has a four-character zip,
        // id 3 an empty name and no zip, and id 4 lives outside Boston; the codes hold +, ( ) and
        // ?.
        engine.writeRecords(runId, "customers", false, List.of(
                Map.of("id", "1", "name", "Ann", "age", 34, "city", "Boston", "code", "x+y", "zip", "02110",
                        "joined", "2024-03-05", "Geo~addr_city", "Boston", "Geo~addr_zip", "02110"),
                Map.of("id", "2", "name", "Bob", "age", 19, "city", "Boston", "code", "a(b)", "zip", "8020", "joined", "2023-01-10"),
                Map.of("id", "3", "name", "", "age", 52, "city", "Boston", "code", "xy", "joined", "2024-03-06"),
                Map.of("id", "4", "name", "Dan", "age", 41, "city", "Denver", "code", "q?r", "zip", "ABCDE", "joined", "2022-12-31")));
        // With true the lines go to the table's malformed index instead, giving customers a
        // malformed count of 2.
        engine.writeRecords(runId, "customers", true, List.of(Map.of("line", "5;;"), Map.of("line", "\"6")));
    }

    private static UnitRuleExpression unit(String column, String type, Operator operator, Operand value) {
        return new UnitRuleExpression(operator, new ColumnOperand(new ColumnField(column, type)), value);
    }

    private static UnitRuleExpression unit(String column, Operator operator, String value) {
        return unit(column, "string", operator, new ValueOperand(value));
    }

    /** The ids of the customers that pass the rule. */
    private static Set<Object> passing(RuleExpression rule) {
        // Passing records (true) of customers, id column only, skipping 0 and taking up to 10,
        // which covers all four.
        return manager.getDQResultPreview(runId, new DQRule("customers", rule), new String[]{"id"}, true, 0, 10)
                .getRecords().stream().map(record -> record.get("id")).collect(Collectors.toSet());
    }

    @Test
    void dqResultCountsTheMatchingAndAllRecords() throws Exception {
        // age > 30 keeps ids 1, 3 and 4; the OR keeps Boston's ids 1 to 3 plus Dan, id 4; together
        // that gives 3 of 4.
        RuleExpression rule = new ANDRuleExpression(List.of(unit("age", "integer", Operator.GREATERTHAN, new ValueOperand("30")),
                new ORRuleExpression(List.of(unit("city", Operator.EQUALS, "Boston"), unit("name", Operator.EQUALS, "Dan")))));
        DQResult result = manager.getDQResult(runId, new DQRule("customers", rule));
        assertEquals(List.of(3L, 4L), List.of(result.getMatchedRecords(), result.getTotalRecords()));

        // A table that is not part of the run yields 0 of 0 rather than an error.
        DQResult unknownTable = manager.getDQResult(runId, new DQRule("suppliers", rule));
        assertEquals(List.of(0L, 0L), List.of(unknownTable.getMatchedRecords(), unknownTable.getTotalRecords()));
    }

    @Test
    void previewPagesThePassingOrTheFailingRecords() {
        DQRule rule = new DQRule("customers", unit("city", Operator.EQUALS, "Boston"));
        assertEquals(Set.of("1", "2", "3"), passing(rule.getRuleExpression()));
        // Skipping one of the three passing records and taking at most two leaves two.
        assertEquals(2, manager.getDQResultPreview(runId, rule, new String[]{"id"}, true, 1, 2).getRecords().size());
        // With false the preview returns the failing records instead, here only Denver's id 4.
        assertEquals(List.of(Map.of("id", "4")), manager.getDQResultPreview(runId, rule, new String[]{"id"}, false, 0, 10).getRecords());
    }

    @Test
    void previewWithoutColumnsShowsTheSourceAndSelectedServiceColumns() {
        DQRule rule = new DQRule("customers", unit("id", Operator.EQUALS, "1"));
        // With no columns named, only the declared id and name plus the selected Geo~addr_city
        // appear; the undeclared fields and the unselected Geo~addr_zip are dropped.
        assertEquals(List.of(Map.of("Geo~addr_city", "Boston", "id", "1", "name", "Ann")),
                manager.getDQResultPreview(runId, rule, null, true, 0, 10).getRecords());
    }

    @Test
    void malformedRecordsComeFromTheTablesMalformedIndex() throws Exception {
        assertEquals(2, manager.getMalformedRecords(runId, "customers"));
        assertEquals(Set.of(Map.of("line", "5;;"), Map.of("line", "\"6")),
                Set.copyOf(manager.getMalformedResults(runId, "customers").getRecords()));
        // orders had nothing written, yet it gives 0 and an empty list rather than an error.
        assertEquals(0, manager.getMalformedRecords(runId, "orders"));
        assertEquals(List.of(), manager.getMalformedResults(runId, "orders").getRecords());
    }

    @Test
    void matchesSemanticUsesTheCustomTypesRule() {
        // The value names a custom semantic type, and the rule registered for it in writeRun is
        // applied to the column.
        assertEquals(Set.of("1"), passing(unit("zip", Operator.MATCHESSEMANTIC, "ZipCode")));
        assertEquals(Set.of("4"), passing(unit("city", Operator.MATCHESSEMANTIC, "Colorado")));
    }

    @Test
    void valuesAreTypedByTheColumnType() {
        // Converted as an integer, 19 matches only Bob's age.
        assertEquals(Set.of("2"), passing(unit("age", "integer", Operator.EQUALS, new ValueOperand("19"))));
        // 2024-03-05 at noon UTC, the same day in the zones from UTC-11 to UTC+11.
        assertEquals(Set.of("1"), passing(unit("joined", "date", Operator.EQUALS, new ValueOperand("1709640000000"))));
        // A value the column type cannot convert fails the whole result call with
        // IntegrationException.
        assertThrows(IntegrationException.class, () -> manager.getDQResult(runId,
                new DQRule("customers", unit("age", "integer", Operator.EQUALS, new ValueOperand("nineteen")))));
    }

    @Test
    void wildcardValuesAreEscaped() {
        // In a wildcard pattern ? means any one character, so it must be escaped for only q?r to
        // pass.
        assertEquals(Set.of("4"), passing(unit("code", Operator.CONTAINS, "?")));
        assertEquals(Set.of("2"), passing(unit("code", Operator.ENDSWITH, "(b)")));
        // The complement: every code but x+y.
        assertEquals(Set.of("2", "3", "4"), passing(unit("code", Operator.DOESNOTCONTAINS, "+")));
    }

    @Test
    void singleOperandChecksTestPresenceAndEmptiness() {
        // Id 3 has no zip key, so it alone is null; the single-operand checks pass a null value.
        assertEquals(Set.of("3"), passing(unit("zip", "string", Operator.ISNULL, null)));
        assertEquals(Set.of("1", "2", "4"), passing(unit("zip", "string", Operator.ISNOTNULL, null)));
        // Id 3's name is the empty string, so it alone is empty.
        assertEquals(Set.of("3"), passing(unit("name", "string", Operator.ISEMPTY, null)));
        assertEquals(Set.of("1", "2", "4"), passing(unit("name", "string", Operator.ISNOTEMPTY, null)));
    }

    @Test
    void betweenIncludesBothBounds() {
        // Ages 19 and 34 sit on the bounds and both pass; 41 and 52 lie above.
        assertEquals(Set.of("1", "2"), passing(unit("age", "integer", Operator.BETWEEN, new RangeOperand("19", "34"))));
    }
}
