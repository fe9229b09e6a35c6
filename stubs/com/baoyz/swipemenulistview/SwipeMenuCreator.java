// Stand-in for SwipeMenuListView (not served by any registry): only the members this app calls.
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
