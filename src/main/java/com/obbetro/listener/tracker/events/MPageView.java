/*
 * Page view event; its builder's getObject returns a fresh MPageView, and thisObject returns the
 * builder itself so chained calls keep this type.
 */
package com.obbetro.listener.tracker.events;

/**
 * Page view event, sent with event code "pv".
 */
public class MPageView extends MEvent {

    protected MPageView() {}

    protected String getEvent() {
        return "pv";
    }

    public static final class Builder extends MEvent.Builder<MPageView, Builder> {
        protected MPageView getObject() {
            return new MPageView();
        }

        protected Builder thisObject() {
            return this;
        }
    }
}
