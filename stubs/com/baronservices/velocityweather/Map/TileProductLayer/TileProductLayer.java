// Stand-in for the Velocity Weather SDK (not served by any registry): only the members this app calls.
package com.baronservices.velocityweather.Map.TileProductLayer;

import com.baronservices.velocityweather.Core.APIClient;
import com.baronservices.velocityweather.Core.VelocityWeatherAPI;
import com.baronservices.velocityweather.Map.Layer;
import com.baronservices.velocityweather.Map.WeatherMap;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.UrlTileProvider;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;

/** Tiles of one weather product; animated products follow the timeline's frame. */
public class TileProductLayer extends Layer {
    public final String productCode;
    public final String productConfig;
    public final float opacity;
    public final float zIndex;
    public final boolean animated;
    public final float fadeOpacity;
    private TileOverlay overlay;

    public TileProductLayer(String productCode, String productConfig, float opacity, float zIndex, boolean animated, float fadeOpacity) {
        this.productCode = productCode;
        this.productConfig = productConfig;
        this.opacity = opacity;
        this.zIndex = zIndex;
        this.animated = animated;
        this.fadeOpacity = fadeOpacity;
    }

    @Override
    protected void show(GoogleMap map, final WeatherMap weatherMap) {
        overlay = map.addTileOverlay(new TileOverlayOptions().zIndex(zIndex).transparency(1 - opacity)
                .tileProvider(new UrlTileProvider(256, 256) {
                    @Override
                    public URL getTileUrl(int x, int y, int zoom) {
                        Date time = animated ? weatherMap.getFrameTime() : new Date();
                        try {
                            return new URL(APIClient.getInstance().url("tiles/" + productCode + "/" + zoom + "/" + x + "/" + y
                                    + ".png?config=" + productConfig + "&time=" + VelocityWeatherAPI.format(time)));
                        } catch (MalformedURLException | IllegalStateException e) {
                            return null;
                        }
                    }
                }));
    }

    @Override
    protected void hide() {
        if (overlay != null) {
            overlay.remove();
            overlay = null;
        }
    }

    @Override
    protected void onFrameChanged() {
        if (overlay != null && animated) {
            overlay.clearTileCache();
        }
    }
}
