// Stand-in for the Velocity Weather SDK (not served by any registry): only the members this app calls.
package com.baronservices.velocityweather.Core;

import java.util.Date;

public class HourlyForecast {
    public Date validBegin;
    public Temperature temperature;
    public String weatherCodeValue;
    public boolean daylight;
}
