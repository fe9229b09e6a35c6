/*
 * Base for items shown in an expandable tree. Each item carries its depth, its position index and
 * its expanded and collapsed flags, while subclasses supply the child list and a string used to
 * save state.
 */
package com.telsavio.gridview.app.model;

import java.io.Serializable;
import java.util.List;

public abstract class ExpandableModel implements Serializable {

    private int depht;
    private boolean startCollapsed;
    private boolean expanded;
    private int index;

    /**
     * The constructor is package-private, so only classes in this package can extend the class;
     * startCollapsed always begins false.
     */
    ExpandableModel(int depth, int index) {
        depht = depth;
        this.index = index;
        startCollapsed = false;
    }

    public abstract List<? extends ExpandableModel> getChildren();

    public boolean isGroup() {
        // A null child list and an empty one both make the item a leaf.
        return getChildren() != null && getChildren().size() > 0;
    }

    public boolean isChild() {
        // Depth 0 marks a top-level item; any positive depth makes it a child.
        return depht > 0;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public int getDepht() {
        return depht;
    }

    public void setDepht(int depht) {
        this.depht = depht;
    }

    public boolean isStartCollapsed() {
        return startCollapsed;
    }

    public void setStartCollapsed(boolean startCollapsed) {
        this.startCollapsed = startCollapsed;
    }

    public abstract String saveStateString();

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

}
