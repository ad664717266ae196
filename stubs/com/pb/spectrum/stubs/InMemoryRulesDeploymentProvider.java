/*
 * Stand-in for the platform's deployed profiling rules (RulesDeploymentProvider), kept in memory.
 */
package com.pb.spectrum.stubs;

import com.pb.spectrum.productsdk.profiling.deployable.RuleCategory;
import com.pb.spectrum.productsdk.profiling.rule.iometadata.RuleOptionValue;
import com.pb.spectrum.profiling.common.deployable.RulesDeploymentProvider;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Predicate;

public class InMemoryRulesDeploymentProvider implements RulesDeploymentProvider {
    private record DeployedRule(RuleCategory category, boolean selected, Map<String, RuleOptionValue> options) {
    }

    private final Map<String, DeployedRule> rules = new HashMap<>();

    public synchronized void deploy(String ruleName, RuleCategory category, boolean selected, Map<String, RuleOptionValue> options) {
        rules.put(ruleName, new DeployedRule(category, selected, options));
    }

    @Override
    public Map<String, Map<String, RuleOptionValue>> getRulesByType(RuleCategory category) {
        return find(rule -> rule.category() == category);
    }

    @Override
    public Map<String, Map<String, RuleOptionValue>> getRulesByTypeAndSelected(RuleCategory category) {
        return find(rule -> rule.category() == category && rule.selected());
    }

    @Override
    public synchronized Map<String, Map<String, RuleOptionValue>> getRuleByName(String ruleName) {
        return rules.containsKey(ruleName) ? Map.of(ruleName, rules.get(ruleName).options()) : Map.of();
    }

    private synchronized Map<String, Map<String, RuleOptionValue>> find(Predicate<DeployedRule> filter) {
        Map<String, Map<String, RuleOptionValue>> found = new HashMap<>();
        rules.forEach((name, rule) -> {
            if (filter.test(rule)) {
                found.put(name, rule.options());
            }
        });
        return found;
    }
}
