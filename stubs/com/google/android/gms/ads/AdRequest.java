/*
 * Stand-in for the ad service's request, which can't be had here: it only carries the test
 * devices it was built with.
 */
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AdRequest {
    public static final String DEVICE_ID_EMULATOR = "emulator";

    private final List<String> testDevices;

    private AdRequest(List<String> testDevices) {
        this.testDevices = Collections.unmodifiableList(testDevices);
    }

    @Override
    public String toString() {
        return "AdRequest" + testDevices;
    }

    public static class Builder {
        private final List<String> testDevices = new ArrayList<>();

        public Builder addTestDevice(String deviceId) {
            testDevices.add(deviceId);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(new ArrayList<>(testDevices));
        }
    }
}
