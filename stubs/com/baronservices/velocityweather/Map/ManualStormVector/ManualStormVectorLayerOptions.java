// Stand-in for the Velocity Weather SDK (not served by any registry): only the members this app calls.
package com.baronservices.velocityweather.Map.ManualStormVector;

import android.graphics.Color;

public class ManualStormVectorLayerOptions {
    int color = Color.RED;
    float width = 8f;

    public ManualStormVectorLayerOptions() {
    }
}
