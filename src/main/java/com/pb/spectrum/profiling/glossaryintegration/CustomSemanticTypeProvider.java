package com.pb.spectrum.profiling.glossaryintegration;

import com.pb.spectrum.api.glossary.config.SemanticType;
import com.pb.spectrum.api.glossary.config.rule.SemanticTypeIdentificationRule;

import java.util.Map;

/**
 * The glossary's custom semantic types with the rule that identifies each, handed in by the host.
 */
public interface CustomSemanticTypeProvider {
    Map<SemanticType, SemanticTypeIdentificationRule> getCustomSemanticTypes();
}
