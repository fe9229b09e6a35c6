// Stand-in for the Velocity Weather SDK (not served by any registry): only the members this app calls.
package com.baronservices.velocityweather.Core;

public enum Units {
    Celsius("°C"), Fahrenheit("°F");

    final String symbol;

    Units(String symbol) {
        this.symbol = symbol;
    }

    double fromCelsius(double celsius) {
        return this == Celsius ? celsius : celsius * 9 / 5 + 32;
    }
}
