/*
 * Three hooks for a request's outcome: a success with its result, an error, and a finish.
 */
package com.telsavio.gridview.app.module.externalservices.base.callbacks;

public interface Callback {
    void onSuccess(Object result);

    void onError();

    void onFinish();
}
