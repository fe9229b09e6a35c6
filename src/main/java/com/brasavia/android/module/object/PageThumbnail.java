/*
 * Value object for one thumbnail, filled in the constructor and read through getters. Only
 * shownPage can change later, and it starts as "". The other strings keep whatever the constructor
 * received, null included.
 */
package com.brasavia.android.module.object;

/**
 * One page thumbnail: remote and local image paths, section, label and whether it is the current
 * page or a spread.
 */
public class PageThumbnail {

    private String remoteURL;
    private String localURL;
    private String sectionName;
    private String pageString;
    private int pageId;
    private boolean selected;
    private boolean doubleTruck;
    /**
     * The only field with a setter, so the label can be set after construction.
     */
    private String shownPage = "";

    public PageThumbnail(String remoteURL, String localURL, String sectionName, String pageString, int pageId, boolean selected, boolean doubleTruck) {
        this.remoteURL = remoteURL;
        this.localURL = localURL;
        this.sectionName = sectionName;
        this.pageString = pageString;
        this.pageId = pageId;
        this.selected = selected;
        this.doubleTruck = doubleTruck;
    }

    public String getRemoteURL() { return remoteURL; }
    public String getlocalURL() { return localURL; }
    public String getSectionName() { return sectionName; }
    public String getPageString() { return pageString; }
    public int getPageId() { return pageId; }
    public boolean getSelected() { return selected; }
    public boolean getDoubleTruck() { return doubleTruck; }
    public String getShownPage() { return shownPage; }
    public void setShownPage(String shownPage) { this.shownPage = shownPage; }
}
