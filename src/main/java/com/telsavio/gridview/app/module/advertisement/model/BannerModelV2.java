/*
 * Banner model that adds a background value and a screen name. Equality needs the base comparison,
 * the same class and an equal screen, while background is not compared. CacheManager uses this
 * equality to decide whether a cached banner can be reused.
 */
package com.telsavio.gridview.app.module.advertisement.model;

public class BannerModelV2 extends BannerModel {
    private int background;
    private String screen;

    public String getScreen() {
        return screen;
    }

    public void setScreen(String screen) {
        this.screen = screen;
    }

    public void setBackground(int background) {
        this.background = background;
    }

    public int getBackground() {
        return background;
    }

    @Override
    public boolean equals(Object o) {
        if(super.equals(o)) {
            if(o instanceof BannerModelV2) {
                BannerModelV2 bM = (BannerModelV2) o;
                // Screens "grid" and "grid" match, "grid" and "article" do not. equals is called
                // on this model's screen, so it must be set.
                return screen.equals(bM.getScreen());
            }
        }

        return false;
    }
}
