/*
 * Kinds of analysis a profiling task can request, several per task.
 */
package com.pb.spectrum.profiling.api;

public enum ProfilingTaskType {
    PrimitiveSemanticAnalysis, SemanticAnalysis, DataAnalysis, TextDataAnalysis, ScorecardAnalysis
}
