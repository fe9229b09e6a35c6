/*
 * Banner model that equals another only when the base comparison holds and the other is also a
 * BannerModelV1.
 */
package com.telsavio.gridview.app.module.advertisement.model;

public class BannerModelV1 extends BannerModel {
    @Override
    public boolean equals(Object o) {
        if(super.equals(o))
            return (o instanceof BannerModelV1);

        return false;
    }
}
