package com.obbetro.listener.tracker.events;

import android.text.TextUtils;

import com.obbetro.listener.tracker.MLogger;
import com.obbetro.listener.tracker.MPayload;
import com.obbetro.listener.tracker.MTracker;
import com.obbetro.listener.tracker.MUtil;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Base for tracker events. The payload stays null until Builder.build() assigns it, and the
 * subclass supplies the event code.
 */
public abstract class MEvent {
  protected MPayload payload = null;

  protected MEvent() {}

  public MPayload getPayload() {
    // Adds the event code under "e" on every call. Only events produced by Builder.build() have a
    // payload; a directly constructed one throws NullPointerException here.
    payload.add("e", getEvent());
    return payload;
  }

  abstract protected String getEvent();


  /**
   * B is the concrete builder type, so the shared setters return the subclass and chaining keeps
   * its extra methods.
   */
  public static abstract class Builder<T extends MEvent, B extends MEvent.Builder<T, B>> {
    protected final static String TAG = MTracker.class.getSimpleName();

    protected final MPayload payload = new MPayload();

    protected T object;
    protected B thisObject;

    // The subclass supplies the built object and itself through getObject() and thisObject().
    protected Builder() {
      // Both calls run from the superclass constructor, before the subclass's own fields are
      // initialised. Implementations must not depend on those fields.
      object = getObject();
      thisObject = thisObject();
    }

    /**
     * Method that instantiates the object that belongs to the Builder class. Classes extending
     * MEvent should return an instance of it.
     */
    abstract protected T getObject();

    /**
     * Method that returns this instance.
     */
    abstract protected B thisObject();

    public B pageUrl(String value) {
      payload.add("url", value);
      return thisObject;
    }

    public B pageTitle(String value) {
      payload.add("page", value);
      return thisObject;
    }

    public B referrer(String value) {
      payload.add("refr", value);
      return thisObject;
    }

    public B userId(String value) {
      payload.add("uid", value);
      return thisObject;
    }

    public B section(String value) {
      payload.add("sec", value);
      return thisObject;
    }

    public B author(String value, String delimiter) {
      // Strips a leading "BY " in any case. With no delimiter given, a standalone " and " in the
      // value switches splitting from commas to " and ". Example: "By Ann Lee
      // and Bo Li" gives "Ann Lee|Bo Li". The delimiter is a regex, and a null value throws.
      value = value.replaceAll("(?i)^BY ", "");

      if (delimiter == null) {
        delimiter = ",";

        if (value.matches("(?i).* and .*")) {
          delimiter = "(?i) and ";
        }
      }

      String[] parts = value.split(delimiter);
      for (Integer i = 0; i < parts.length; i++) {
        parts[i] = parts[i].trim();
      }

      payload.add("auth", TextUtils.join("|", parts));
      return thisObject;
    }

    public B author(String value) {
      return author(value, null);
    }

    public B pageType(String value) {
      payload.add("ptype", value);
      return thisObject;
    }

    public B premium(boolean value) {
      payload.add("prem", value ? "1" : "0");
      return thisObject;
    }

    public B articlePublishTime(Date value) {
      // Stored as whole seconds, truncated: 1500000000999 ms becomes "1500000000".
      payload.add("artpubt", Long.toString(value.getTime() / 1000));
      return thisObject;
    }

    public B articlePublishTime(String value, String timezone, String format) {
      // Default value if format is missing
      if (format == null || format.length() == 0) {
        // This pattern carries no zone, so without a timezone argument the device default zone is
        // used.
        format = "yyyy-MM-dd'T'HH:mm:ss";
      }

      try {
        DateFormat df = new SimpleDateFormat(format);
        if (timezone != null && timezone.length() != 0) {
          df.setTimeZone(TimeZone.getTimeZone(timezone));
        }
        return articlePublishTime(df.parse(value));
      } catch (ParseException e) {
        // An unparsable value adds nothing, and the builder is returned unchanged.
        MLogger.d(TAG, "Invalid date format: %s", value);
      }
      return thisObject;
    }

    /**
     * Add custom context data
     *
     * @param context HashMap containing the custom contextual information
     * @return B for method chaining
     */
    public B context(Map<String, Object> context) {
      payload.addMap(context, true, "cx", "co");
      return thisObject;
    }

    /**
     * Add custom context data from a Json String
     *
     * @param context String containing the custom contextual information in JSON format
     * @return B for method chaining
     */
    public B context(String context) {
      try {
        // Invalid JSON is only printed and no context is added. Valid JSON that is not an object
        // throws ClassCastException, which is not caught.
        JSONObject source = (JSONObject) new JSONTokener(context).nextValue();
        context(MUtil.toMap(source));
      } catch (JSONException e) {
        e.printStackTrace();
      }
      return thisObject;
    }


    /**
     * Returns the constructed MEvent object.
     */
    public T build() {
      // The event shares the builder's payload object, and object was created once in the
      // constructor. Builder calls after build() therefore change the built event, and a second
      // build() returns the same instance.
      object.payload = thisObject.payload;
      return object;
    }
  }
}
