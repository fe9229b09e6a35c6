/*
 * State shared by every gallery item: a URL, a type string and an integer index. It is
 * Serializable, and all fields here and in the shown subclasses are Strings or ints.
 */
package com.lanbetec.model;

import java.io.Serializable;

public abstract class GalleryItem implements Serializable {

    private String url;
    private String type;
    private int index;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
