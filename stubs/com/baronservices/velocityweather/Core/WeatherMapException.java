// Stand-in for the Velocity Weather SDK (not served by any registry): only the members this app calls.
package com.baronservices.velocityweather.Core;

public class WeatherMapException extends Exception {
    public WeatherMapException(String message) {
        super(message);
    }
}
