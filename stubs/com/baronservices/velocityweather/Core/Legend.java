// Stand-in for the Velocity Weather SDK (not served by any registry): only the members this app calls.
package com.baronservices.velocityweather.Core;

import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

/** Colour and label of each step of a product's scale, lowest first. */
public class Legend {
    public List<Pair<Integer, String>> items = new ArrayList<>();
}
