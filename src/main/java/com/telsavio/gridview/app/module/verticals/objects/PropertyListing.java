/*
 * Holds one property listing on top of the shared listing fields from VerticalListing, adding
 * location, seller, price, acreage, facet and attribute data. The long constructor passes the
 * display texts, coordinates and JSON up to the superclass and keeps each property-specific value
 * in this class's own fields, which the getters and setters then read and write directly. The
 * class also keeps its own mUrl field and overrides getmUrl and setmUrl. toString reports the
 * property fields plus the inherited mileage.
 */
package com.telsavio.gridview.app.module.verticals.objects;

import java.util.ArrayList;

/**
 * This class used for entity PropertyListing (Veritical Listing)
 * This class extends from VerticalListing
 * This class implements all the getter setter to get and set values in and out of this class
 */
public class PropertyListing extends VerticalListing {

    // getter setter variables
    String mStateorprovince;
    /**
     * These fields have no access modifier, so other classes in the objects package can read and
     * write them directly without going through the getters and setters.
     */
    String mCity;
    boolean mIsActive;
    int mAdtype;
    String mCurrencycode;
    int mPhotocount;
    boolean mHasvideo;
    String mSchool_districts, mAddress1;
    ArrayList<String> mCategoryfacet;
    boolean mIsfeatured;
    int mPrice;
    String mWebid;
    ArrayList<String> mSellerid;
    String mCategoryname;
    int mAcres;
    String mSellername;
    /**
     * Holds the Attributes entries for this listing, each with a display label, presentation,
     * integer value and name; the list is stored and handed out by reference, so changes made
     * through getmAttributes show up in this listing.
     */
    ArrayList<Attributes> mAttributes;
    String mUrl;

    // variable feeding constructor
    public PropertyListing(String mTitle, String mLatitude, String mLongitude, String mDate, ArrayList<String> mImage, String mDescription, String mId, String mTextTopLeft, String mTextBottomLeft, String mTextTopRight, String mTextBottomRight, String mObjectJSON, String mType, String mStateorprovince, String mCity, boolean mIsActive, int mAdtype, String mCurrencycode, int mPhotocount, boolean mHasvideo, String mSchool_districts, String mAddress1, ArrayList<String> mCategoryfacet, boolean mIsfeatured, int mPrice, String mWebid, ArrayList<String> mSellerid, String mCategoryname, int mAcres, String mSellername, ArrayList<Attributes> mAttributes, String mUrl) {
        // The integer price is passed up as text, so 250000 becomes "250000". The extraInfo
        // argument is always the empty string here. Mileage is not passed at all, so it keeps the
        // superclass default of "".
        super(mTitle, mLatitude, mLongitude, mDate, mImage, mDescription, mId, mCity, mAddress1, "", String.valueOf(mPrice), mTextTopLeft, mTextBottomLeft, mTextTopRight, mTextBottomRight, mObjectJSON, mType,mUrl);
        this.mStateorprovince = mStateorprovince;
        this.mCity = mCity;
        this.mIsActive = mIsActive;
        this.mAdtype = mAdtype;
        this.mCurrencycode = mCurrencycode;
        this.mPhotocount = mPhotocount;
        this.mHasvideo = mHasvideo;
        this.mSchool_districts = mSchool_districts;
        this.mAddress1 = mAddress1;
        this.mCategoryfacet = mCategoryfacet;
        this.mIsfeatured = mIsfeatured;
        this.mPrice = mPrice;
        this.mWebid = mWebid;
        this.mSellerid = mSellerid;
        this.mCategoryname = mCategoryname;
        this.mAcres = mAcres;
        this.mSellername = mSellername;
        this.mAttributes = mAttributes;
        // The same mUrl is also handed to the superclass above, so both copies match right after
        // construction; later calls to setmUrl on a PropertyListing change only this class's copy.
        this.mUrl = mUrl;
    }

    /**
     * The no-argument constructor leaves this class's strings and lists null, its numbers 0 and
     * its booleans false, while the inherited string fields keep their empty-string defaults.
     */
    public PropertyListing() {

    }

    // getter setter implementation
    public String getmStateorprovince() {
        return mStateorprovince;
    }

    public void setmStateorprovince(String mStateorprovince) {
        this.mStateorprovince = mStateorprovince;
    }

    public String getmCity() {
        return mCity;
    }

    public void setmCity(String mCity) {
        this.mCity = mCity;
    }

    /**
     * Returns the primitive flag boxed as a Boolean, so the result is never null.
     */
    public Boolean getmIsActive() {
        return mIsActive;
    }

    /**
     * The Boolean argument is unboxed on assignment, so passing null throws a
     * NullPointerException.
     */
    public void setmIsActive(Boolean mIsActive) {
        this.mIsActive = mIsActive;
    }

    public int getmAdtype() {
        return mAdtype;
    }

    public void setmAdtype(int mAdtype) {
        this.mAdtype = mAdtype;
    }

    public String getmCurrencycode() {
        return mCurrencycode;
    }

    public void setmCurrencycode(String mCurrencycode) {
        this.mCurrencycode = mCurrencycode;
    }

    public int getmPhotocount() {
        return mPhotocount;
    }

    public void setmPhotocount(int mPhotocount) {
        this.mPhotocount = mPhotocount;
    }

    public boolean getmHasvideo() {
        return mHasvideo;
    }

    public void setmHasvideo(boolean mHasvideo) {
        this.mHasvideo = mHasvideo;
    }

    public String getmSchool_districts() {
        return mSchool_districts;
    }

    public void setmSchool_districts(String mSchool_districts) {
        this.mSchool_districts = mSchool_districts;
    }

    public String getmAddress1() {
        return mAddress1;
    }

    public void setmAddress1(String mAddress1) {
        this.mAddress1 = mAddress1;
    }

    /**
     * Returns the stored list itself, so callers that add or remove facets change this listing.
     */
    public ArrayList<String> getmCategoryfacet() {
        return mCategoryfacet;
    }

    public void setmCategoryfacet(ArrayList<String> mCategoryfacet) {
        this.mCategoryfacet = mCategoryfacet;
    }

    public boolean getmIsfeatured() {
        return mIsfeatured;
    }

    public void setmIsfeatured(boolean mIsfeatured) {
        this.mIsfeatured = mIsfeatured;
    }

    public int getmPrice() {
        return mPrice;
    }

    public void setmPrice(int mPrice) {
        this.mPrice = mPrice;
    }

    public String getmWebid() {
        return mWebid;
    }

    public void setmWebid(String mWebid) {
        this.mWebid = mWebid;
    }

    public ArrayList<String> getmSellerid() {
        return mSellerid;
    }

    public void setmSellerid(ArrayList<String> mSellerid) {
        this.mSellerid = mSellerid;
    }

    public String getmCategoryname() {
        return mCategoryname;
    }

    public void setmCategoryname(String mCategoryname) {
        this.mCategoryname = mCategoryname;
    }

    public int getmAcres() {
        return mAcres;
    }

    public void setmAcres(int mAcres) {
        this.mAcres = mAcres;
    }

    public String getmSellername() {
        return mSellername;
    }

    public void setmSellername(String mSellername) {
        this.mSellername = mSellername;
    }

    public ArrayList<Attributes> getmAttributes() {
        return mAttributes;
    }

    public void setmAttributes(ArrayList<Attributes> mAttributes) {
        this.mAttributes = mAttributes;
    }

    /**
     * Overriding both URL accessors sends reads and writes to this subclass's own mUrl field, even
     * when the object is used through a VerticalListing reference.
     */
    @Override
    public String getmUrl() {
        return mUrl;
    }

    @Override
    public void setmUrl(String mUrl) {
        this.mUrl = mUrl;
    }

    @Override
    public String toString() {
        // Builds the text from this class's fields, plus mileage read through getMileage; the
        // inherited title, coordinates, id and display texts do not appear. Lists print through
        // their own toString, for example [a, b], and null fields print as null.
        String customToString = "PropertyListing{" +
                "mStateorprovince='" + mStateorprovince + '\'' +
                ", mCity='" + mCity + '\'' +
                ", mIsActive='" + mIsActive + '\'' +
                ", mAdtype='" + mAdtype + '\'' +
                ", mCurrencycode='" + mCurrencycode + '\'' +
                ", mPhotocount='" + mPhotocount + '\'' +
                ", mHasvideo='" + mHasvideo + '\'' +
                ", mSchool_districts='" + mSchool_districts + '\'' +
                ", mAddress1='" + mAddress1 + '\'' +
                ", mileage='" + getMileage() + '\'' +
                ", mCategoryfacet=" + mCategoryfacet +
                ", mIsfeatured='" + mIsfeatured + '\'' +
                ", mPrice='" + mPrice + '\'' +
                ", mWebid='" + mWebid + '\'' +
                ", mSellerid=" + mSellerid +
                ", mCategoryname='" + mCategoryname + '\'' +
                ", mAcres='" + mAcres + '\'' +
                ", mSellername='" + mSellername + '\'' +
                ", mAttributes=" + mAttributes +
                ", mUrl=" + mUrl +
                '}';
        return customToString;
    }
}
