/*
 * Holds the settings of one banner request and turns them into a BannerModel.
 * getModelFromConfiguration parses the JSON with BannerFactory and passes this configurator to the
 * parsed result to pick a banner. If that path throws NullPointerException, it falls back to a
 * default model built from the fallback unit id and size, but only when the default position is
 * enabled; otherwise the result is null. The tag also serves the cache as key prefix, and the
 * color serves the request's container.
 */
package com.telsavio.gridview.app.module.advertisement;

import com.google.android.gms.ads.AdSize;
import com.telsavio.gridview.app.module.advertisement.model.BannerModel;
import com.telsavio.gridview.app.module.advertisement.model.BannerModelV1;
import com.telsavio.gridview.app.module.advertisement.parser.BannerFactory;

/**
 * <p/>
 * Applica la configurazione sulla selezione dell'annuncio, salva i parametri per la ri-creazione.
 */
public class Configurator {
    public static final String POSITION_TOP    = "top";
    public static final String POSITION_BOTTOM = "bottom";
    /**
     * Position given to models built from the fallback settings, separate from top and bottom.
     */
    private static final String POSITION_DEFAULT = "default";

    public static final String SCREEN_GRID     = "grid";
    public static final String SCREEN_ARTICLE     = "article";

    // Attribute instalabili
    private String color;
    private String screen;
    private String position;
    /**
     * Raw JSON configuration; null when the request was created without one.
     */
    private String json;
    private String tag;

    // Il default parte da -> false
    private boolean defaultPositionIsEnable = false;
    private AdSize defaultAdSize;
    private String defaultAdUnitId;

    void setDefaultPositionIsEnable(boolean defaultPositionIsEnable) {
        this.defaultPositionIsEnable = defaultPositionIsEnable;
    }

    void setDefaultAdUnitId(String defaultAdUnitId) {
        this.defaultAdUnitId = defaultAdUnitId;
    }

    void setDefaultAdSize(AdSize defaultAdSize) {
        this.defaultAdSize = defaultAdSize;
    }

    private AdSize getDefaultAdSize() {
        return defaultAdSize;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setScreen(String screen) {
        this.screen = screen;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public String getColor() {
        return color;
    }

    public String getScreen() {
        return screen;
    }

    public String getJson() {
        return json;
    }

    public String getPosition() {
        return position;
    }

    private boolean isDefaultPositionIsEnable() {
        return defaultPositionIsEnable;
    }

    private String getDefaultAdUnitId() {
        return defaultAdUnitId;
    }

    /**
     * Only NullPointerException triggers the fallback; any other exception from parsing propagates
     * to the caller, where BannerRequest.load catches it.
     */
    BannerModel getModelFromConfiguration(){
        BannerModel model = null;

        try {
            model = BannerFactory.createBanner(json).parse().getBannerByConfiguration(this);

        }catch (NullPointerException e){
            try {
                model = getDefaultBanner();

            }catch (NullPointerException e1){
                // Fallback disabled: the exception is swallowed and null is returned.
                e1.getMessage();
            }
        }

        return model;
    }

    // Crea un banner di default se configurato.
    private BannerModel getDefaultBanner() throws NullPointerException {

        // Example: with fallback enabled and no fallback size, the result is a 320 by 50 model at
        // position "default" with the fallback unit id, which may be null.
        if(isDefaultPositionIsEnable()) {
            BannerModel banner = new BannerModelV1();

            banner.setPosition(POSITION_DEFAULT);

            // Unit-id di default
            banner.setUnitId(getDefaultAdUnitId());

            if (getDefaultAdSize() != null) {
                banner.setHeight(getDefaultAdSize().getHeight());
                banner.setWidth(getDefaultAdSize().getWidth());

            } else {
                // Default standard size
                banner.setHeight(50);
                banner.setWidth(320);
            }
            return banner;

        }else{
            // Tells getModelFromConfiguration that no default exists, which it turns into a null
            // model.
            throw new NullPointerException();
        }
    }

    public void setTag(String customTag) {
        tag = customTag;
    }

    public String getTag() {
        return tag;
    }

    @Override
    public String toString() {
        // Used in log lines; the JSON is printed under the label "configure".
        return "Configurator{" +
                "\ncolor='" + color + '\'' +
                "\n, screen='" + screen + '\'' +
                "\n, position='" + position + '\'' +
                "\n, configure='" + json + '\'' +
                "\n, defaultPositionIsEnable=" + defaultPositionIsEnable +
                "\n, defaultAdSize=" + defaultAdSize +
                "\n, defaultAdUnitId='" + defaultAdUnitId + '\'' +
                "\n, tag='" + tag + '\'' +
                "\n}";
    }
}
