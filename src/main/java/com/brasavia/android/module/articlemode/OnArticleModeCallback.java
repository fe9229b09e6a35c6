package com.brasavia.android.module.articlemode;

/** Host of the ArticleMode fragment. */
public interface OnArticleModeCallback {
    void onArticleClose();
}
