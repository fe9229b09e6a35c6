// Stand-in for the Velocity Weather SDK (not served by any registry): only the members this app calls.
package com.baronservices.velocityweather.Core;

import java.util.Date;

/** One frame of a weather product's timeline. */
public class ProductInstance {
    public Date date;

    public ProductInstance(Date date) {
        this.date = date;
    }
}
