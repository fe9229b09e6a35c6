/*
 * Base for ad banners that wrap one Android view of type T, which subclasses build and load. It
 * holds the shared error flag and code, where -1 means no error, and the listener told of each
 * result. A BannerModel can be kept as the view's tag.
 */
package com.telsavio.gridview.app.module.advertisement.view;

import android.view.View;

import com.telsavio.gridview.app.module.advertisement.BannerLoadListener;
import com.telsavio.gridview.app.module.advertisement.model.BannerModel;

public abstract class Banner<T extends View> {


    private boolean error = false;
    private int errorCode = -1;
    private BannerLoadListener listener;

    Banner( BannerLoadListener listener ){
        this.listener = listener;
    }

    public boolean isError() {
        return error;
    }

    public void setError( boolean error ) {
        this.error = error;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode( int errorCode ) {
        this.errorCode = errorCode;
    }


    public abstract T getView();
    public abstract void resetFocus();
    public abstract void reload();

    public BannerLoadListener getListener() {
        return listener;
    }

    public void setListener( BannerLoadListener listener ) {
        this.listener = listener;
    }

    public void storeConfiguration( BannerModel model ) {

        T view = getView();
        if ( view != null ) {
            view.setTag( model );
        }
    }

    /**
     * Returns null while getView() is null; otherwise the tag is cast, so it must hold only a
     * BannerModel or null.
     */
    public BannerModel getStoredConfiguration() {

        T view = getView();
        if ( view != null ) {
            return (BannerModel) view.getTag();
        }

        return null;
    }
}
