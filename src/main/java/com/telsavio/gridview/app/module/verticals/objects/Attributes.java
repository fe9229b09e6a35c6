package com.telsavio.gridview.app.module.verticals.objects;

/**
 * This class used for entity Attributes (Veritical Listing)
 * This class implements all the getter setter to get and set values in and out of this class
 */
public class Attributes {

    // getter setter variables
    private String mDisplayAs;
    /**
     * The string fields have no default, so after the empty constructor they stay null and mValue
     * stays 0.
     */
    private String mPresentation;
    private int mValue;
    private String mAttributeName;

    // empty constructor
    public Attributes() {
    }

    // variable feeding constructor
    public Attributes(String mDisplayAs, String mPresentation, int mValue, String mAttributeName) {
        this.mDisplayAs = mDisplayAs;
        this.mPresentation = mPresentation;
        this.mValue = mValue;
        this.mAttributeName = mAttributeName;
    }

    // getter setter implementation
    public String getmDisplayAs() {
        return mDisplayAs;
    }

    public void setmDisplayAs(String mDisplayAs) {
        this.mDisplayAs = mDisplayAs;
    }

    public String getmPresentation() {
        return mPresentation;
    }

    public void setmPresentation(String mPresentation) {
        this.mPresentation = mPresentation;
    }

    public int getmValue() {
        return mValue;
    }

    public void setmValue(int mValue) {
        this.mValue = mValue;
    }

    public String getmAttributeName() {
        return mAttributeName;
    }

    public void setmAttributeName(String mAttributeName) {
        this.mAttributeName = mAttributeName;
    }

    @Override
    public String toString() {
        // Null strings print as "null" here, and an unset mValue prints as 0, so a real 0 cannot
        // be told apart from a value that was never set.
        return "Attribute displayAs = "+getmDisplayAs()+" presentation = "+getmPresentation()+" value = "+getmValue()
                +" attributename = "+getmAttributeName();
    }
}
