/*
 * A run as the run store returns it, giving access to the profile configuration behind that run.
 */
package com.pb.spectrum.profiling.persistence;

import com.pb.spectrum.profiling.config.entities.ProfileEntity;

public class ProfileRuntimeEntity {
    private final ProfileEntity profileConfiguration;

    public ProfileRuntimeEntity(ProfileEntity profileConfiguration) {
        this.profileConfiguration = profileConfiguration;
    }

    public ProfileEntity getProfileConfiguration() {
        return profileConfiguration;
    }
}
