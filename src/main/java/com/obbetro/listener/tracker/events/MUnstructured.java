package com.obbetro.listener.tracker.events;

import com.obbetro.listener.tracker.MTracker;
import com.obbetro.listener.tracker.MUtil;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Unstructured event, sent with event code "ue".
 */
public class MUnstructured extends MEvent {
  protected final static String TAG = MTracker.class.getSimpleName();

  protected MUnstructured() {}

  protected String getEvent() {
    return "ue";
  }

  public static final class Builder extends MEvent.Builder<MUnstructured, Builder> {
    @Override
    protected MUnstructured getObject() {
      return new MUnstructured();
    }

    @Override
    protected Builder thisObject() {
      return this;
    }

    /**
     * Add unstructured event data from a HashMap
     *
     * @param unstructured HashMap containing the custom unstructured information
     * @return B for method chaining
     */
    public Builder unstructuredContext(Map<String, Object> unstructured) {
      // Same handling as context(Map), but stored under the "ue_px"/"ue_pr" keys.
      payload.addMap(unstructured, true, "ue_px", "ue_pr");
      return this;
    }

    /**
     * Add unstructured event data from a Json String
     *
     * @param unstructured String containing the unstructured information in JSON format
     * @return B for method chaining
     */
    public Builder unstructuredContext(String unstructured) {
      try {
        // Invalid JSON is only printed and nothing is added. A JSON array or other non-object
        // value throws ClassCastException, which is not caught.
        JSONObject source = (JSONObject) new JSONTokener(unstructured).nextValue();
        unstructuredContext(MUtil.toMap(source));
      } catch (JSONException e) {
        e.printStackTrace();
      }
      return this;
    }

    /**
     * Set the name of the unstructured event
     *
     * @param unstructuredName Name of the event being triggered
     * @return B for method chaining
     */
    public Builder unstructuredName(String unstructuredName) {
      payload.add("ue_na", unstructuredName);
      return this;
    }
  }
}
