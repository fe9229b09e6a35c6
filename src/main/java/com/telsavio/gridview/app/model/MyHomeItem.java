package com.telsavio.gridview.app.model;

import java.util.List;

/**
 * Home category row. nestedItems is the child list that ExpandableModel uses to decide whether
 * this row is a group.
 */
public class MyHomeItem extends ExpandableModel {
    private String categoryName;
    private int articlesCounter;
    /**
     * image starts empty rather than null; enable starts false and articlesCounter 0.
     */
    private String image = "";
    private boolean enable = false;
    private List<MyHomeItem> nestedItems;

    public MyHomeItem(String categoryName, List<MyHomeItem> nestedItems, int depth, int index) {
        super(depth, index);
        this.categoryName = categoryName;
        this.nestedItems = nestedItems;
    }

    /**
     * @return the categoryName
     */
    public String getCategoryName() {
        return categoryName;
    }

    /**
     * @param categoryName the categoryName to set
     */
    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    /**
     * @return the articlesCounter
     */
    public int getArticlesCounter() {
        return articlesCounter;
    }

    /**
     * @param articlesCounter the articlesCounter to set
     */
    public void setArticlesCounter(int articlesCounter) {
        this.articlesCounter = articlesCounter;
    }

    /**
     * @return the image
     */
    public String getImage() {
        return image;
    }

    /**
     * @param image the image to set
     */
    public void setImage(String image) {
        this.image = image;
    }

    /**
     * @return the enable
     */
    public boolean isEnable() {
        return enable;
    }

    /**
     * @param enable the enable to set
     */
    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public List<MyHomeItem> getNestedItems() {
        return nestedItems;
    }

    public void setNestedItems(List<MyHomeItem> nestedItems) {
        this.nestedItems = nestedItems;
    }

    /**
     * The category name is the state string, so categories with equal names share one string.
     */
    @Override
    public String saveStateString() {
        return getCategoryName();
    }

    /**
     * Returns the same reference as getNestedItems. Setting nestedItems to null or to an empty
     * list makes the item a leaf.
     */
    @Override
    public List<MyHomeItem> getChildren() {
        return nestedItems;
    }
}
