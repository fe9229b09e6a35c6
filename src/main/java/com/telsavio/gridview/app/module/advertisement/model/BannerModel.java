/*
 * Stores five banner fields behind plain accessors and defines value equality, hashing and a
 * readable key over all five.
 */
package com.telsavio.gridview.app.module.advertisement.model;

/**
 * One banner slot from the advertisement configuration: where it goes, the ad unit id (or the
 * URL of a web banner), its size and whether it is a web banner.
 */
public abstract class BannerModel {
    private String position;
    private String unitId;
    private int width;
    private int height;
    private boolean web;

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getUnitId() {
        return unitId;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public boolean isWeb() {
        return web;
    }

    public void setWeb(boolean web) {
        this.web = web;
    }

    @Override
    public boolean equals(Object o) {
        // Uses instanceof rather than a class comparison, so instances of two different subclasses
        // with equal fields count as equal. A null argument fails the instanceof test and returns
        // false.
        if (!(o instanceof BannerModel)) return false;
        BannerModel m = (BannerModel) o;
        return width == m.width && height == m.height && web == m.web
                && java.util.Objects.equals(position, m.position) && java.util.Objects.equals(unitId, m.unitId);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(position, unitId, width, height, web);
    }

    @Override
    public String toString() {
        // For example, position top, unitId abc, 320 by 50 and web false give
        // top_abc_320x50_native. A null position or unitId prints as null.
        return position + "_" + unitId + "_" + width + "x" + height + "_" + (web ? "web" : "native");
    }
}
