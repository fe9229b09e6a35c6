package com.library.model;

/**
 * User agent values used for replacing a string pattern.
 */
public class UserAgentItem {
    private String value;
    private String regEx;

    /**
     * Constructor for transferring data that will be replaced
     * @param id id which user-agent should be chosen
     * @param value array of values for user-agents
     * @param regEx what to replace with value
     */
    public UserAgentItem(int id, String[] value, String regEx) {
        // A null array or an id past its end leaves value null, which makes getReplacedValue
        // return its input unchanged.
        if (value != null && value.length > id) {
            this.value = value[id];
        } else {
            this.value = null;
        }
        this.regEx = regEx;
    }

    /**
     * Used for getting user-agent value
     * @return value for user agent
     */
    public String getValue() {
        return value;
    }

    /**
     * Used for setting user agent value to the class
     * @param value value to set as the user-agent
     */
    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Replaces the parts of a string matching regEx
     * with the user-agent value
     * @return string that contains user-agent value
     */
    public String getReplacedValue(String string) {
        if (value != null) {
            // regEx is a Java regular expression and value is a replacement string, so a '$' or
            // '\' in value is read as a group reference or an escape.
            return string.replaceAll(regEx, value);
        } else {
            return string;
        }
    }
}
