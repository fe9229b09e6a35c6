/*
 * Plain data holder for one article row: setters fill it and getters read it back. Every string
 * field starts as "" and every int as 0, so Gson writes unset values out as empty strings and
 * zeros instead of leaving them out. The graphic view then still finds every field it reads.
 */
package com.brasavia.android.module.object;

/**
 * One article row of an issue database. Serialised with Gson for the graphic view, so the field
 * names boxes, issue, edition, filename, xmlId and pageId are read by graphic.html.
 */
public class Editorial {

    private int pageId;
    private int xmlId;
    /**
     * Stored as an int, not a boolean, and it has no getter. Gson still writes it with the other
     * non-transient fields.
     */
    private int doubleTruck;
    private String html = "";
    private String title = "";
    private String type = "";
    private String shownPage = "";
    private String filename = "";
    private String boxes = "";
    private String issue = "";
    private String edition = "";
    private String editionName = "";
    private String page = "";
    private String section = "";
    /**
     * parsedHtml and parsedImage have setters but no getters in this class. Within this class,
     * they are read only when the object is serialised.
     */
    private String parsedHtml = "";
    private String parsedImage = "";

    public Editorial() {
    }

    public int getPageId() { return pageId; }
    public void setPageId(int pageId) { this.pageId = pageId; }
    public int getXmlId() { return xmlId; }
    public void setXmlId(int xmlId) { this.xmlId = xmlId; }
    public void setDoubleTruck(int doubleTruck) { this.doubleTruck = doubleTruck; }
    public String getHtml() { return html; }
    public void setHtml(String html) { this.html = html; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getShownPage() { return shownPage; }
    public void setShownPage(String shownPage) { this.shownPage = shownPage; }
    public String getFilename() { return filename; }
    public void setFilename(String filename) { this.filename = filename; }
    public String getBoxes() { return boxes; }
    public void setBoxes(String boxes) { this.boxes = boxes; }
    public String getIssue() { return issue; }
    public void setIssue(String issue) { this.issue = issue; }
    public String getEdition() { return edition; }
    public void setEdition(String edition) { this.edition = edition; }
    public String getEditionName() { return editionName; }
    public void setEditionName(String editionName) { this.editionName = editionName; }
    public String getPage() { return page; }
    public void setPage(String page) { this.page = page; }
    public String getSection() { return section; }
    public void setSection(String section) { this.section = section; }
    public void setParsedHtml(String parsedHtml) { this.parsedHtml = parsedHtml; }
    public void setParsedImage(String parsedImage) { this.parsedImage = parsedImage; }
}
