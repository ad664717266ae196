package com.pb.spectrum.profiling.persistence;

/**
 * A table of a run; its runtime id names the table's index in the data store.
 */
public class ProfileRuntimeToTableEntity {
    private final String profileTableRuntimeId;

    public ProfileRuntimeToTableEntity(String profileTableRuntimeId) {
        this.profileTableRuntimeId = profileTableRuntimeId;
    }

    public String getProfileTableRuntimeId() {
        return profileTableRuntimeId;
    }
}
