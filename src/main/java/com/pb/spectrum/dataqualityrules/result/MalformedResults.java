/*
 * Records from a table's malformed index, each mapping a field name to its value.
 */
package com.pb.spectrum.dataqualityrules.result;

import java.util.List;
import java.util.Map;

public class MalformedResults {
    private final List<Map<String, Object>> records;

    public MalformedResults(List<Map<String, Object>> records) {
        this.records = records;
    }

    public List<Map<String, Object>> getRecords() {
        return records;
    }
}
