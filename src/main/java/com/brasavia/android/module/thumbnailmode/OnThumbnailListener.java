package com.brasavia.android.module.thumbnailmode;

/** Host of the ThumbnailMode fragment. */
public interface OnThumbnailListener {
    void onThumbnailPageClick(int pageId);

    void onThumbnailHandleLocal(String url);
}
