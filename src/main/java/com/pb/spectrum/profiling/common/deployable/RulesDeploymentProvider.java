package com.pb.spectrum.profiling.common.deployable;

import com.pb.spectrum.productsdk.profiling.deployable.RuleCategory;
import com.pb.spectrum.productsdk.profiling.rule.iometadata.RuleOptionValue;

import java.util.Map;

/**
 * The profiling rules deployed on the platform, each with its options, by rule name; handed in by
 * the host.
 */
public interface RulesDeploymentProvider {
    Map<String, Map<String, RuleOptionValue>> getRulesByType(RuleCategory category);

    Map<String, Map<String, RuleOptionValue>> getRulesByTypeAndSelected(RuleCategory category);

    Map<String, Map<String, RuleOptionValue>> getRuleByName(String ruleName);
}
