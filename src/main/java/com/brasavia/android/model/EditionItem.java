package com.brasavia.android.model;

import android.content.Context;
import android.text.format.DateFormat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A stored issue, read from the "databases" table of database.db.
 */
public class EditionItem {
    private String dbFilename;
    private String dbEdition = "";
    private String dbIssue = "";
    private String dbPaper;
    private int dbStatus;
    private long dbDowntime;
    private String pSetup;
    private String xpaper;

    /**
     * The issue (yyyyMMdd) in the device's date format, followed by the edition when there is one.
     * An issue in another format is shown as it is.
     */
    public CharSequence getFormattedDate(Context context) {
        String date = dbIssue;
        try {
            Date parsed = new SimpleDateFormat("yyyyMMdd", Locale.US).parse(dbIssue);
            date = DateFormat.getDateFormat(context).format(parsed);
        } catch (ParseException | NullPointerException e) {
            // keep the raw issue
        }
        return (dbEdition == null || dbEdition.isEmpty()) ? date : date + " - " + dbEdition;
    }

    public void setDbFilename(String dbFilename) {
        this.dbFilename = dbFilename;
    }

    public String getDbEdition() {
        return dbEdition;
    }

    public void setDbEdition(String dbEdition) {
        this.dbEdition = dbEdition;
    }

    public String getDbIssue() {
        return dbIssue;
    }

    public void setDbIssue(String dbIssue) {
        this.dbIssue = dbIssue;
    }

    public void setDbPaper(String dbPaper) {
        this.dbPaper = dbPaper;
    }

    public void setDbStatus(int dbStatus) {
        this.dbStatus = dbStatus;
    }

    public void setDbDowntime(long dbDowntime) {
        this.dbDowntime = dbDowntime;
    }

    public String getpSetup() {
        return pSetup;
    }

    public void setpSetup(String pSetup) {
        this.pSetup = pSetup;
    }

    public String getXpaper() {
        return xpaper;
    }

    public void setXpaper(String xpaper) {
        this.xpaper = xpaper;
    }
}
