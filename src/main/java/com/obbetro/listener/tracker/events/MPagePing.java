/*
 * Builds page-ping events: getEvent returns "pp", so getPayload adds e=pp, and Builder.touchEvent
 * adds pp_ev as "TOUCH" plus the number, for example 3 gives "TOUCH3", while null throws.
 */
package com.obbetro.listener.tracker.events;

import com.obbetro.listener.tracker.MTracker;

public class MPagePing extends MEvent {
  protected final static String TAG = MTracker.class.getSimpleName();

  protected MPagePing() {}

  protected String getEvent() {
    return "pp";
  }

  public static final class Builder extends MEvent.Builder<MPagePing, Builder> {
    protected MPagePing getObject() {
      return new MPagePing();
    }

    /**
     * Adds the touch event number to the page ping
     */
    public Builder touchEvent(Integer value) {
      this.payload.add("pp_ev", "TOUCH" + value.toString());
      return this;
    }

    protected Builder thisObject() {
      return this;
    }
  }
}
