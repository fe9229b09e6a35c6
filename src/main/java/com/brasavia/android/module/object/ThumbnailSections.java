/*
 * Holds one thumbnail section's name and thumbnail count, both fixed at construction, plus a page
 * id and a count of multi-page views per section that callers set afterwards.
 */
package com.brasavia.android.module.object;

/**
 * A section of the thumbnail view, keyed by the label of its first page.
 */
public class ThumbnailSections {

    private String mSectionName;
    private int mNumberOfThumbs;
    /**
     * Starts as an empty string rather than null, so getmPageId never returns null before
     * setmPageId is called with a non-null value.
     */
    private String mPageId = "";
    /**
     * Stays 0 until the setter is called.
     */
    private int numberMultiPageViewsPerSection;

    public ThumbnailSections(String sectionName, int numberOfThumbs) {
        this.mSectionName = sectionName;
        this.mNumberOfThumbs = numberOfThumbs;
    }

    public String getSectionName() { return mSectionName; }
    public String getmSectionName() { return mSectionName; }
    public String getmPageId() { return mPageId; }
    public void setmPageId(String pageId) { this.mPageId = pageId; }
    public int getNumberMulitPageViewsPerSection() { return numberMultiPageViewsPerSection; }
    public void setNumberMulitPageViewsPerSection(int number) { this.numberMultiPageViewsPerSection = number; }
}
