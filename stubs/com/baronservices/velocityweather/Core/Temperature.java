// Stand-in for the Velocity Weather SDK (not served by any registry): only the members this app calls.
package com.baronservices.velocityweather.Core;

import java.util.Locale;

/** A temperature held in degrees Celsius. */
public class Temperature {
    final double celsius;

    Temperature(double celsius) {
        this.celsius = celsius;
    }

    /** Rounded value in the metric unit or the imperial one, following APIClient's measurement system. */
    public String getDescription(Units metric, Units imperial) {
        Units unit = APIClient.getInstance().getMeasurementSystem() == 0 ? metric : imperial;
        return String.format(Locale.US, "%d%s", Math.round(unit.fromCelsius(celsius)), unit.symbol);
    }
}
