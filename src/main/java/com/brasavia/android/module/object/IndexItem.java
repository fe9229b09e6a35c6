/*
 * Data holder for one index row. isHeader separates page-heading rows from article rows, which
 * otherwise use the same fields. Strings default to "" and ids to 0.
 */
package com.brasavia.android.module.object;

/**
 * One row of the issue index: an article, or (isHeader) a page heading.
 */
public class IndexItem {

    private int pageId;
    private int xmlId;
    private String title = "";
    private String filename = "";
    private String issue = "";
    private String page = "";
    private String section = "";
    private String type = "";
    /**
     * Defaults to false, so a row is an article unless setIsHeader(true) is called.
     */
    private boolean isHeader;

    public IndexItem() {
    }

    public int getPageId() { return pageId; }
    public void setPageId(int pageId) { this.pageId = pageId; }
    public int getXmlId() { return xmlId; }
    public void setXmlId(int xmlId) { this.xmlId = xmlId; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    /**
     * filename and issue have setters but no getters in this class.
     */
    public void setFilename(String filename) { this.filename = filename; }
    public void setIssue(String issue) { this.issue = issue; }
    public String getPage() { return page; }
    public void setPage(String page) { this.page = page; }
    public String getSection() { return section; }
    public void setSection(String section) { this.section = section; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public boolean isHeader() { return isHeader; }
    public void setIsHeader(boolean isHeader) { this.isHeader = isHeader; }
}
