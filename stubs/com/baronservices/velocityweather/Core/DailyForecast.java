// Stand-in for the Velocity Weather SDK (not served by any registry): only the members this app calls.
package com.baronservices.velocityweather.Core;

import java.util.Date;

public class DailyForecast {
    public DayPart daytimeForecast;
    public Temperature temperatureMin;
    public Temperature temperatureMax;

    public static class DayPart {
        public Date validBegin;
        public String weatherCodeValue;
    }
}
