// Stand-in for Google Mobile Ads (not served by any reachable registry): only the members this app calls.
package com.google.android.gms.ads.doubleclick;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/** A publisher ad request; the stand-in ad network never fills one. */
public final class PublisherAdRequest {
    private final Set<String> testDevices;

    PublisherAdRequest(Set<String> testDevices) {
        this.testDevices = Collections.unmodifiableSet(testDevices);
    }

    public Set<String> getTestDevices() {
        return testDevices;
    }

    public static final class Builder {
        private final Set<String> testDevices = new HashSet<>();

        public Builder addTestDevice(String deviceId) {
            testDevices.add(deviceId);
            return this;
        }

        public PublisherAdRequest build() {
            return new PublisherAdRequest(testDevices);
        }
    }
}
