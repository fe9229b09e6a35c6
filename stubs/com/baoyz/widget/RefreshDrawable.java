// Stand-in for PullRefreshLayout (com.baoyz.pullrefreshlayout is not served by any registry): only the members this app calls.
package com.baoyz.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;

/** Indicator drawn above the content while it is pulled; percent 0..1 of the refresh distance. */
public abstract class RefreshDrawable extends Drawable {
    private final Context context;

    public RefreshDrawable(Context context, PullRefreshLayout layout) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public abstract void setPercent(float percent);
}
