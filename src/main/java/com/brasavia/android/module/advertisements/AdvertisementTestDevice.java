/*
 * Two static factories each return a fresh, unbuilt request builder, one for AdRequest and one for
 * PublisherAdRequest. When debug is true, each factory registers the emulator as a test device,
 * and callers add the rest of the request and build it themselves.
 */
package com.brasavia.android.module.advertisements;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;

/** Ad request builders; debug builds ask for test ads on the emulator. */
public class AdvertisementTestDevice {

    public static AdRequest.Builder getAdRequestBuildWithTestDevices(boolean debug) {
        AdRequest.Builder builder = new AdRequest.Builder();
        if (debug) builder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
        return builder;
    }

    public static PublisherAdRequest.Builder getPublisherAdRequestBuildWithTestDevices(boolean debug) {
        PublisherAdRequest.Builder builder = new PublisherAdRequest.Builder();
        if (debug) builder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
        return builder;
    }
}
