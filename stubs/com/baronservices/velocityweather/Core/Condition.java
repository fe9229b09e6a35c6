// Stand-in for the Velocity Weather SDK (not served by any registry): only the members this app calls.
package com.baronservices.velocityweather.Core;

/** Current conditions at a place (METAR). */
public class Condition {
    public String weatherCodeText;
    public String weatherCodeValue;
    public boolean daylight;
    public Temperature temperature;
}
