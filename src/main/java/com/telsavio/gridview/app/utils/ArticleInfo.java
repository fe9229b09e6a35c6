/*
 * Turns a past timestamp into a localized relative-age string, such as a count of minutes or days
 * ago, using app string resources. It compares the given value with the current time in seconds
 * and derives coarser units by integer division. It then picks the largest unit whose count is
 * still below the next threshold. A count of exactly one uses a separate singular resource.
 */
package com.telsavio.gridview.app.utils;

import android.content.Context;
import android.content.res.Resources;

import com.telsavio.gridview.app.R;

public class ArticleInfo {

    public static String getDateString(Context context, long dateInMillis) {
        String dateString = "";

        try {
            // The input is subtracted from the current time divided by 1000, so it is treated as
            // seconds since the epoch, not milliseconds.
            long startTime = dateInMillis;
            long endTime = System.currentTimeMillis() / 1000;

            long diffTime = endTime - startTime;
            int diffSeconds = (int) (diffTime);
            int diffMinutes = diffSeconds / 60;
            int diffHours = diffMinutes / 60;
            int diffDays = diffHours / 24;
            // Months are approximated as 30 days and years as 12 such months, which is 360 days.
            // For example, 90000 seconds gives 1500 minutes, 25 hours and 1 day, which selects the
            // singular day string.
            int diffMonths = diffDays / 30;
            int diffYears = diffMonths / 12;

            Resources resources = context.getResources();

            if (diffSeconds < 60) {
                if (diffSeconds == 1) {
                    dateString = resources.getString(R.string.time_second_ago);
                } else {
                    dateString =  resources.getString(R.string.time_seconds_ago, diffSeconds);
                }
            } else if (diffMinutes < 60) {
                if (diffMinutes == 1) {
                    dateString = resources.getString(R.string.time_minute_ago);
                } else {
                    dateString = resources.getString(R.string.time_minutes_ago,diffMinutes);
                }
            } else if (diffHours < 24) {
                if (diffHours == 1) {
                    dateString = resources.getString(R.string.time_hour_ago);
                } else {
                    dateString = resources.getString(R.string.time_hours_ago,diffHours);
                }
            } else if (diffDays < 30) {
                if (diffDays == 1) {
                    dateString = resources.getString(R.string.time_day_ago);
                } else {
                    dateString = resources.getString(R.string.time_days_ago,diffDays);
                }
            } else if (diffMonths < 12) {
                if (diffMonths == 1) {
                    dateString = resources.getString(R.string.time_month_ago);
                } else {
                    dateString = resources.getString(R.string.time_months_ago,diffMonths);
                }
            } else {
                if (diffYears == 1) {
                    dateString = resources.getString(R.string.time_year_ago);
                } else {
                    dateString = resources.getString(R.string.time_years_ago,diffYears);
                }
            }
        } catch (Exception e) {

        }

        // Any exception during the arithmetic or the resource lookup leaves the string empty, so
        // callers get an empty string instead of an error.
        return dateString;
    }
}
