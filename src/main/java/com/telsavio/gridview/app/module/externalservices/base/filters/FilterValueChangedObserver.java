package com.telsavio.gridview.app.module.externalservices.base.filters;

import java.util.Observable;

/**
 * Carries the latest value of one filter to the filters observing it.
 */
public class FilterValueChangedObserver extends Observable {

    private int filterId;
    private Object value;

    public void updateObservableValues(int filterId, Object value) {
        this.filterId = filterId;
        this.value = value;
        setChanged();
        notifyObservers(value);
    }

    public Object getValue() {
        return value;
    }

    public int getFilterId() {
        return filterId;
    }
}
