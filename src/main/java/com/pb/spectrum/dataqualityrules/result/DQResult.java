/*
 * The count of records that pass a rule against the count of all the table's records; the test's
 * AND of an age check and an OR gives 3 of 4.
 */
package com.pb.spectrum.dataqualityrules.result;

public class DQResult {
    private final long matchedRecords;
    private final long totalRecords;

    public DQResult(long matchedRecords, long totalRecords) {
        this.matchedRecords = matchedRecords;
        this.totalRecords = totalRecords;
    }

    public long getMatchedRecords() {
        return matchedRecords;
    }

    public long getTotalRecords() {
        return totalRecords;
    }

    @Override
    public String toString() {
        return matchedRecords + " of " + totalRecords + " records match";
    }
}
