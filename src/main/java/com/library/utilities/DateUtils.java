/*
 * Date formatting helpers built on SimpleDateFormat. One overload renders the current time for a
 * language name by choosing a locale and a day-first or month-first pattern. Another rewrites a
 * yyyyMMdd string for a locale, using a separator chosen per language and a numbered pattern code.
 * The rest format or parse with a caller-given pattern in the default locale; each call builds its
 * own formatter, so no formatter is shared between calls.
 */
package com.library.utilities;

import com.lorsavan.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {
    public static final String DEFAULT_DATE_PATTERN = "yyyyMMdd";
    /**
     * Millisecond constants are chained from seconds; WEEK_IN_MILLS is 604800000, which still fits
     * in an int.
     */
    public static final int SEC_IN_MILLS = 1000;
    public static final int MIN_IN_MILLS = 60 * SEC_IN_MILLS;
    public static final int HOUR_IN_MILLS = 60 * MIN_IN_MILLS;
    public static final int DAY_IN_MILLS = 24 * HOUR_IN_MILLS;
    public static final int WEEK_IN_MILLS = 7 * DAY_IN_MILLS;


    @SuppressWarnings("all")
    public static String formatDateAndDisplay(final String language) {
        Locale locale;
        boolean isItalian = false;
        switch (language.toLowerCase()) {
            case "english":
                try {
                    String countryCode = Locale.getDefault().getDisplayCountry().toLowerCase();
                    switch (countryCode) {
                        case "australia":
                            locale = new Locale("en", "AU");
                            break;
                        case "united kingdom":
                            locale = new Locale("en", "GB");
                            break;
                        default:
                            locale = new Locale("en", "US");
                    }
                } catch (Exception e) {
                    Log.log("D", "Checking Language error");
                    locale = new Locale("en", "US");
                }
                break;
            case "french":
                locale = new Locale("fr", "FR");
                isItalian = true;
                break;
            case "dutch":
                locale = new Locale("nl", "NL");
                isItalian = true;
                break;
            case "german":
                locale = new Locale("de", "DE");
                isItalian = true;
                break;
            case "italian":
                locale = new Locale("it", "IT");
                isItalian = true;
                break;
            case "spanish":
                locale = new Locale("es", "ES");
                isItalian = true;
                break;
            default:
                locale = new Locale("en", "US");
        }
        SimpleDateFormat dateFormat;
        if (isItalian) {
            dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", locale);
        } else {
            dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", locale);
        }
        return dateFormat.format(Calendar.getInstance().getTime());
    }

    /**
     * Parses inputDate as yyyyMMdd and rewrites it. Pattern "0" is day-first and "1" month-first,
     * both with the chosen separator, "2" is numeric month and year, "4" is full month name and
     * year, and any other code keeps yyyyMMdd. With GERMAN and "0" the output reads dd.MM.yyyy,
     * and showDayName puts the short day name in front.
     */
    public static String formatDateAndDisplay(String inputDate, Locale locale,
                                              String pattern, boolean showDayName) {
        String separator = "/";
        // Italian keeps the default "/". The last branch matches only the language code "nl".
        if (locale.getLanguage().equals(Locale.ITALIAN.getLanguage())) {
            separator = "/";
        } else if (locale.getLanguage().equals(Locale.GERMAN.getLanguage())) {
            separator = ".";
        } else if (locale.getLanguage().equals(Locale.FRENCH.getLanguage())) {
            separator = ".";
        } else if (locale.getLanguage().equals(new Locale("nl").getLanguage())) {
            separator = "-";
        }
        String formatString = "yyyyMMdd";
        switch (pattern) {
            case "0":
                formatString = "dd" + separator + "MM" + separator + "yyyy";
                break;
            case "1":
                formatString = "MM" + separator + "dd" + separator + "yyyy";
                break;
            case "2":
                formatString = "MM yyyy";
                break;
            case "4":
                formatString = "MMMM yyyy";
                break;
        }
        if (showDayName) formatString = "EEE " + formatString;
        SimpleDateFormat outputDate = new SimpleDateFormat(formatString, locale);
        // Input is parsed with Locale.ENGLISH so that reading the digits does not depend on the
        // device locale. On ParseException the original string is returned unchanged.
        SimpleDateFormat inputFormatter = new SimpleDateFormat(DEFAULT_DATE_PATTERN, Locale.ENGLISH);
        try {
            Date dateObj = inputFormatter.parse(inputDate);
            inputDate = outputDate.format(dateObj);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return inputDate;
    }

    public static String formatDateByPattern(final String pattern) {
        // Uses the device default locale, so digits and names in the output follow the current
        // system setting.
        SimpleDateFormat date_format = new SimpleDateFormat(pattern);
        return date_format.format(new Date());
    }

    public static String formatDateByPattern(Date date, final String pattern) {
        SimpleDateFormat date_format;
        // A null date gives an empty string instead of throwing.
        if (date != null) {
            date_format = new SimpleDateFormat(pattern);
            return date_format.format(date);
        }
        return "";
    }

    public static Date getDateFromStringByPatter(String inputDate, String pattern) {
        SimpleDateFormat formatter;
        // Parses in the default locale and returns null when the text does not match, so callers
        // must check for null.
        formatter = new SimpleDateFormat(pattern);
        try {
            return formatter.parse(inputDate);
        } catch (ParseException e) {
            return null;
        }
    }
}
