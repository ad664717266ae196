/*
 * Turns a profiling task into a profile entity, starts a profile run from it, and remembers the
 * entity under the returned run id. When the execution manager reports a completed run that this
 * instance submitted, it builds an event from the status. For successful runs that use the default
 * sampling count, it also adds per-column semantic-type percentages read from stored statistics.
 * It then dispatches the event through the runtime provider, deletes the run history and forgets
 * the run. The setters, then initialize, must run before any run completes, and the run-id map is
 * the only state shared between submission and completion.
 */
package com.pb.spectrum.profiling.integration;

import com.pb.spectrum.iosdk.datasource.Field;
import com.pb.spectrum.productsdk.profiling.AggregatorType;
import com.pb.spectrum.productsdk.profiling.deployable.RuleCategory;
import com.pb.spectrum.productsdk.profiling.rule.iometadata.MapObjectRuleOptionValue;
import com.pb.spectrum.productsdk.profiling.rule.iometadata.RuleOptionValue;
import com.pb.spectrum.productsdk.profiling.rule.iometadata.ServiceConfiguration;
import com.pb.spectrum.profiling.api.ConnectionSourceConfig;
import com.pb.spectrum.profiling.api.ProfilingTask;
import com.pb.spectrum.profiling.api.ProfilingTaskEvent;
import com.pb.spectrum.profiling.api.ProfilingTaskSubmissionManager;
import com.pb.spectrum.profiling.api.ProfilingTaskType;
import com.pb.spectrum.profiling.api.SamplingConfiguration;
import com.pb.spectrum.profiling.api.SourceConfig;
import com.pb.spectrum.profiling.api.Table;
import com.pb.spectrum.profiling.common.ProfilingException;
import com.pb.spectrum.profiling.common.deployable.RulesDeploymentProvider;
import com.pb.spectrum.profiling.common.results.AggregationResults;
import com.pb.spectrum.profiling.config.entities.ProfileEntity;
import com.pb.spectrum.profiling.core.stats.persistence.column.ColumnStatisticsEntity;
import com.pb.spectrum.profiling.runtime.ProfileRunConfigurationProvider;
import com.pb.spectrum.profiling.runtime.job.ProfileStatus;
import com.pb.spectrum.profiling.runtime.job.ProfilerExecutionManager;
import com.pb.spectrum.profiling.runtime.job.ProfilingTaskCompletionManager;
import com.pb.spectrum.profiling.stats.StatisticsManager;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ProfilingTaskSubmissionManagerImpl implements ProfilingTaskSubmissionManager, ProfilingTaskCompletionManager {

    /**
     * Default sampling count and also the exact string checkMaxSamplingConfigurationCount compares
     * against, so only a count of "500" enables semantic results; "0500" or "1000" do not.
     */
    private static final String COUNT_VALUE = "500";
    private static final String COUNT_KEY = "count";
    private RulesDeploymentProvider rulesDeploymentProvider;
    private ProfileRunConfigurationProvider profilerRunConfigurationProvider;
    private ProfilerExecutionManager profilerExecutionManager;
    private StatisticsManager statisticsManager;
    private ProfilingTaskRuntimeProvider profilingTaskRuntimeProvider;
    private Log log = LogFactory.getLog(this.getClass());

    public void setRulesDeploymentProvider(RulesDeploymentProvider rulesDeploymentProvider) {
        this.rulesDeploymentProvider = rulesDeploymentProvider;
    }

    public void setProfilerRunConfigurationProvider(ProfileRunConfigurationProvider profilerRunConfigurationProvider) {
        this.profilerRunConfigurationProvider = profilerRunConfigurationProvider;
    }

    public void setProfilerExecutionManager(ProfilerExecutionManager profilerExecutionManager) {
        this.profilerExecutionManager = profilerExecutionManager;

    }

    public void setStatisticsManager(StatisticsManager statisticsManager) {
        this.statisticsManager = statisticsManager;
    }

    /**
     * Links submitTask to onComplete: an entry is added after a run starts and removed in
     * onComplete's finally block, so completions for unknown run ids are ignored.
     */
    private Map<Long, ProfileEntity> profileRunIdConfigMap = new HashMap<>();

    /**
     * Needs the execution manager already injected; without this registration onComplete is never
     * called by it.
     */
    public void initialize() {
        profilerExecutionManager.registerCompletionManager(this);
    }

    @Override
    public long submitTask (ProfilingTask profilingTask) throws ProfilingException {
        // Built outside the try, so runtime exceptions from building the configuration propagate
        // as they are, not wrapped.
        ProfileEntity connectionProfileEntity = getProfileConfiguration(profilingTask);
        try {
            long profileRunId = profilerExecutionManager.configureAndRunProfile(connectionProfileEntity);
            // Stored so onComplete can recognise the run and read back its source tables and
            // sampling configuration.
            profileRunIdConfigMap.put(profileRunId, connectionProfileEntity);
            return profileRunId;
        } catch (ProfilingException | IOException e) {
            // Both failure kinds become a new ProfilingException that carries only the message
            // text.
            throw new ProfilingException(e.getMessage());
        }
    }

    @Override
    public void cancelTask(long profileRunId) {
        // Delegates straight to the configuration provider and leaves the map entry for the run in
        // place.
        profilerRunConfigurationProvider.cancelProfileRun(profileRunId);
    }

    @Override
    public void onComplete(final ProfileStatus profileStatus) throws ProfilingException {
        if (profileRunIdConfigMap.containsKey(profileStatus.getProfileRunId())) {
            ProfilingTaskEvent profilingTaskEvent = new ProfilingTaskEvent();
            profilingTaskEvent.setDataAnalysisRunId(profileStatus.getProfileRunId());
            profilingTaskEvent.setStatus(profileStatus.getStatus());
            profilingTaskEvent.setDescription(profileStatus.getDescription());
            // The status match is exact and case-sensitive, so "success" skips the results; the
            // sampling check reads the map entry, which still exists here.
            if (profileStatus.getStatus().equals("Success") && checkMaxSamplingConfigurationCount(profileStatus.getProfileRunId())) {
                profilingTaskEvent.setDataAnalysis(populateSemanticAnalysisResults(profileStatus.getProfileRunId()));
            }
            try {
                log.debug("Event dispatched: " + profilingTaskEvent.toString());
                // Sent only after every field is set; an IOException from the provider is rethrown
                // as ProfilingException after the finally block runs.
                profilingTaskRuntimeProvider.dispatch(profilingTaskEvent);
            } catch (IOException e) {
                throw new ProfilingException(e.getMessage());
            } finally {
                // Runs whether dispatch succeeds or fails; the count check must run before the
                // remove on the next line, because it looks the run up in the map.
                profilerRunConfigurationProvider.deleteHistory(Collections.singletonList(profileStatus.getProfileRunId()), checkMaxSamplingConfigurationCount(profileStatus.getProfileRunId()));
                profileRunIdConfigMap.remove(profileStatus.getProfileRunId());
            }

        }
    }

    /**
     * Requires the run to still be in the map. A sampling configuration without a "count" entry
     * gives false.
     */
    private boolean checkMaxSamplingConfigurationCount(long profileRunId){
        // The default configuration from getSamplingConfiguration() gives true; a task-supplied
        // configuration with count "100" gives false.
        return COUNT_VALUE.equals(profileRunIdConfigMap.get(profileRunId).getSamplingConfiguration().getConfiguration().get(COUNT_KEY));
    }

    /**
     * Builds a new entity for each task: source config, rules collected from each requested task
     * type, sampling settings, a fresh id and suggestions turned off.
     */
    private ProfileEntity getProfileConfiguration(ProfilingTask profilingTask){
        ProfileEntity profileEntity = new ProfileEntity();
        SourceConfig sourceConfig = profilingTask.getSourceConfig();
        profileEntity.setSourceConfig(sourceConfig);
        if (sourceConfig instanceof ConnectionSourceConfig) {
            ConnectionSourceConfig connectionSourceConfig = (ConnectionSourceConfig)sourceConfig;
            // Copies the data source name from its info object into the data source field, which
            // getAnalysisResults later passes to the statistics lookup.
            connectionSourceConfig.setDataSource(connectionSourceConfig.getDataSourceInfo().getDataSourceName());
            profileEntity.setSourceConfig(connectionSourceConfig);
        }

        // putAll means a rule key added by a later task type replaces the same key from an earlier
        // one. For example, DataAnalysis plus ScorecardAnalysis just adds the internal rules
        // twice.
        Map<String, Map<String, RuleOptionValue>> rules = new HashMap<>();
        for(ProfilingTaskType profilingTaskType : profilingTask.getType()) {
            // The primitive variant takes only the selected semantic rules, while SemanticAnalysis
            // takes every semantic rule.
            if (profilingTaskType.equals(ProfilingTaskType.PrimitiveSemanticAnalysis)) {
                rules.putAll(rulesDeploymentProvider.getRulesByTypeAndSelected(RuleCategory.SEMANTIC));
            } else if (profilingTaskType.equals(ProfilingTaskType.SemanticAnalysis)) {
                rules.putAll(rulesDeploymentProvider.getRulesByType(RuleCategory.SEMANTIC));
            } else if (profilingTaskType.equals(ProfilingTaskType.DataAnalysis)) {
                rules.putAll(rulesDeploymentProvider.getRulesByType(RuleCategory.INTERNAL));
            } else if (profilingTaskType.equals(ProfilingTaskType.TextDataAnalysis)){
                rules.putAll(rulesDeploymentProvider.getRulesByType(RuleCategory.DEFAULT));
            } else if (profilingTaskType.equals(ProfilingTaskType.ScorecardAnalysis)){
                rules.putAll(rulesDeploymentProvider.getRulesByType(RuleCategory.INTERNAL));
                rules.putAll(rulesDeploymentProvider.getRuleByName("Prof_Character_Analysis"));
                // Only scorecard tasks add the service rule, and nothing is added when the task's
                // service configuration is null.
                setServiceConfigurationMap(rules,profilingTask.getServiceConfiguration());
            }
        }
        profileEntity.setRules(rules);
        profileEntity.setSamplingConfiguration(getSamplingConfiguration(profilingTask));
        // A random id for each submission, used as both name and profile id, so identical tasks
        // still get distinct profiles.
        String profId = UUID.randomUUID().toString();
        profileEntity.setName(profId);
        profileEntity.setProfileId(profId);
        profileEntity.setRunSuggestion(false);
        return profileEntity;
    }

    private SamplingConfiguration getSamplingConfiguration(ProfilingTask profilingTask){
        // The task's own sampling configuration wins, and the default is used only when it is
        // null.
        return null == profilingTask.getSamplingConfiguration() ? getSamplingConfiguration() : profilingTask.getSamplingConfiguration();
    }

    private SamplingConfiguration getSamplingConfiguration(){
        SamplingConfiguration samplingConfiguration = new SamplingConfiguration();
        samplingConfiguration.setType("TOP");
        Map<String, String> config = new HashMap<>();
        config.put(COUNT_KEY, COUNT_VALUE);
        samplingConfiguration.setConfiguration(config);
        return samplingConfiguration;
    }

    /**
     * Merges one entry per table, keyed by table name, so two tables with the same name keep only
     * the later one's results.
     */
    private Map<String, Map<String, Map<String, Map<String, Float>>>> populateSemanticAnalysisResults(long profileRunId){
        Map<String, Map<String, Map<String, Map<String, Float>>>> semanticAnalysisResults = new HashMap<>();
        ProfileEntity profileEntity = profileRunIdConfigMap.get(profileRunId);
        for (Table table : profileEntity.getSourceConfig().getTables()) {
            semanticAnalysisResults.putAll(getAnalysisResults(profileRunId, profileEntity, table));
        }
        return semanticAnalysisResults;
    }

    /**
     * Result shape is table name, then "SemanticAnalysis", then column name, then semantic type,
     * then percentage.
     */
    private Map<String, Map<String, Map<String, Map<String, Float>>>> getAnalysisResults(long profileRunId, ProfileEntity profileEntity, Table table) {
        Map<String, Map<String, Map<String, Map<String, Float>>>> profilingAnalysisResults = new HashMap<>();
        Map<String, Map<String, Float>> columnSemanticTypes = new HashMap<>();

        for (Field column : table.getColumns()) {
            try {
                // A ProfilingException here is logged and leaves that column out, while the
                // remaining columns are still processed.
                List<ColumnStatisticsEntity> availableStatisticsList = statisticsManager.fetchAvailableStatisticsForColumn(profileRunId, profileEntity.getSourceConfig().getDataSource(), table.getName(), column.getName());
                Map<String, Float> semanticTypePercentages = new HashMap<>();

                for (ColumnStatisticsEntity availableStatistics : availableStatisticsList) {
                    if (StringUtils.equals(AggregatorType.SemanticTypeAggregator.toString(), availableStatistics.getAggregatorType())) {
                        AggregationResults detectedTypeKPI = availableStatistics.getAggregationResults();
                        // Sorting by count, highest first, makes findFirst the most frequent type;
                        // among equal counts the first in the results' iteration order wins.
                        Optional<Map.Entry<String, Object>> result = getSortedResults(detectedTypeKPI.getResults()).entrySet().stream().findFirst();
                        if (result.isPresent()) {
                            // Values must be Integer. Example: a count of 40 out of 200 records
                            // gives 40/200f = 0.2, times 100 = 20.0. A total of 0 gives Infinity
                            // under float division, or NaN when the count is also 0.
                            float percentage = (((Integer)result.get().getValue()/(float) detectedTypeKPI.getTotalRecordCount())) * 100;
                            // Each semantic-type statistic on the column adds its top type, and a
                            // repeated type key keeps the last percentage.
                            semanticTypePercentages.put(result.get().getKey(), percentage);
                        }
                    }
                }
                // A column with no matching statistics still gets an empty map.
                columnSemanticTypes.put(column.getName(), semanticTypePercentages);
            } catch (ProfilingException ex) {
                log.error("Error in populating semantic type for : " + table + "." + column.getName(), ex);
            }
        }
        Map<String, Map<String, Map<String, Float>>> semanticInfo = new HashMap<>();
        // Always filed under the SemanticAnalysis name, whichever task type was requested.
        semanticInfo.put(ProfilingTaskType.SemanticAnalysis.name(), columnSemanticTypes);
        profilingAnalysisResults.put(table.getName(), semanticInfo);
        return profilingAnalysisResults;
    }

    /**
     * The LinkedHashMap keeps the sorted order for findFirst; the merge function never fires
     * because the source keys are already unique.
     */
    private Map<String, Object> getSortedResults(Map<String, Object> results) {
        return results.entrySet().stream()
                .sorted(ProfilingTaskSubmissionManagerImpl::compare)
                .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue,
                        (e1, e2) -> e1, LinkedHashMap::new));
    }


    /**
     * Orders by Integer value, highest first, and equal values, including two nulls, compare as 0.
     */
    private static int compare(Map.Entry<String, Object> o1, Map.Entry<String, Object> o2) {
        if (Objects.equals(o1.getValue(), o2.getValue())) {
            return 0;
        }
        else { return ((Integer) o1.getValue() > (Integer) o2.getValue()) ? -1 : 1; }
    }

    /**
     * Must be set before any completion arrives, because onComplete dispatches through it.
     */
    public void setProfilingTaskRuntimeProvider(ProfilingTaskRuntimeProvider profilingTaskRuntimeProvider) {
        this.profilingTaskRuntimeProvider = profilingTaskRuntimeProvider;
    }

    /**
     * Leaves the rules unchanged for a null list. Otherwise it adds or replaces
     * "Prof_Spectrum_Service" with one "ruleconfiguration" option whose value maps
     * "serviceconfiguration" to the given list.
     */
    private void setServiceConfigurationMap(Map<String, Map<String, RuleOptionValue>> rulesMap, List<ServiceConfiguration> serviceconfiguration) {
         if (serviceconfiguration != null) {
             MapObjectRuleOptionValue mapObject = new MapObjectRuleOptionValue();
             Map<String, List<ServiceConfiguration>> map = new HashMap<>();
             map.put("serviceconfiguration",serviceconfiguration);
             mapObject.setValue(map);
             Map<String, RuleOptionValue> configMap = new HashMap<>();
             configMap.put("ruleconfiguration",mapObject);
             rulesMap.put("Prof_Spectrum_Service",configMap);

         }
     }
}
