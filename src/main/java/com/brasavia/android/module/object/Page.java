/*
 * Data holder for one displayed page. Ints default to 0 and strings to "", so its getters return
 * null only if a setter was given null.
 */
package com.brasavia.android.module.object;

/**
 * One displayed page of an issue (a spread is stored as two entries).
 */
public class Page {

    private int pageId;
    private int pageDisplayed;
    private int doubleTruck;
    private String edition = "";
    private String filename = "";
    private String pageString = "";
    private String shownPage = "";
    private String section = "";

    public Page() {
    }

    public int getPageId() { return pageId; }
    public void setPageId(int pageId) { this.pageId = pageId; }
    /**
     * pageDisplayed, doubleTruck, edition, filename and section have setters but no getters in
     * this class.
     */
    public void setPageDisplayed(int pageDisplayed) { this.pageDisplayed = pageDisplayed; }
    public void setDoubleTruck(int doubleTruck) { this.doubleTruck = doubleTruck; }
    public void setEdition(String edition) { this.edition = edition; }
    public void setFilename(String filename) { this.filename = filename; }
    public String getPageString() { return pageString; }
    public void setPageString(String pageString) { this.pageString = pageString; }
    public String getShownPage() { return shownPage; }
    public void setShownPage(String shownPage) { this.shownPage = shownPage; }
    public void setSection(String section) { this.section = section; }
}
