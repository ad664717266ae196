/*
 * Stand-in for the glossary's custom semantic types (CustomSemanticTypeProvider), kept in memory.
 */
package com.pb.spectrum.stubs;

import com.pb.spectrum.api.glossary.config.SemanticType;
import com.pb.spectrum.api.glossary.config.rule.SemanticTypeIdentificationRule;
import com.pb.spectrum.profiling.glossaryintegration.CustomSemanticTypeProvider;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class InMemoryCustomSemanticTypeProvider implements CustomSemanticTypeProvider {
    private final Map<SemanticType, SemanticTypeIdentificationRule> semanticTypes = new ConcurrentHashMap<>();

    public void put(SemanticType semanticType, SemanticTypeIdentificationRule rule) {
        semanticTypes.put(semanticType, rule);
    }

    @Override
    public Map<SemanticType, SemanticTypeIdentificationRule> getCustomSemanticTypes() {
        return semanticTypes;
    }
}
