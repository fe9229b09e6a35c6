/*
 * Pairs page thumbnails for one grid cell. Every value is fixed in the constructor and then only
 * read back through getters. doubleTruck tells which layout the cell uses. The constructor stores
 * the references it gets, null included, and does not check that they match the flag.
 */
package com.brasavia.android.module.object;

/**
 * One cell of the thumbnail grid: two single pages, or one spread.
 */
public class MultiPageViews {

    private PageThumbnail thumbnail1;
    private PageThumbnail thumbnail2;
    private PageThumbnail thumbnailDoubleTruck;
    private boolean doubleTruck;
    private String sectionName;

    public MultiPageViews(PageThumbnail thumbnail1, PageThumbnail thumbnail2, PageThumbnail thumbnailDoubleTruck, boolean doubleTruck, String sectionName) {
        this.thumbnail1 = thumbnail1;
        this.thumbnail2 = thumbnail2;
        this.thumbnailDoubleTruck = thumbnailDoubleTruck;
        this.doubleTruck = doubleTruck;
        this.sectionName = sectionName;
    }

    public PageThumbnail getThumbnail1() { return thumbnail1; }
    public PageThumbnail getThumbnail2() { return thumbnail2; }
    public PageThumbnail getThumbnailDoubleTruck() { return thumbnailDoubleTruck; }
    public boolean getDoubleTruck() { return doubleTruck; }
    public String getSectionName() { return sectionName; }
}
