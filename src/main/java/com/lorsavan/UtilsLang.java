/*
 * Resolves the app's language setting into a Locale and applies it to a context. changeLang takes
 * the locale from getLanguage, and updateResources makes it the process default and returns a
 * configuration context wrapped in a ContextWrapper. getLanguage prefers PSetup's "language"
 * value, falls back to the build language, and accepts numeric codes, tags or names.
 */
package com.lorsavan;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.library.utilities.StringUtils;

import java.util.Locale;

public class UtilsLang {

    public static ContextWrapper changeLang(Context context) {
        return updateResources(context, getLanguage(context));
    }

    private static ContextWrapper updateResources(Context context, Locale language) {
        Resources res = context.getResources();
        Configuration config = res.getConfiguration();
        // setDefault affects the whole process; BaseActivity reads Locale.getDefault() afterwards
        // to learn the applied locale.
        Locale.setDefault(language);
        config.setLocale(language);

        // Only the new context returned here carries config; the passed context itself is not
        // wrapped.
        context = context.createConfigurationContext(config);

        ContextWrapper contextWrapper = new ContextWrapper(context);
        return contextWrapper;
    }

    public static Locale getLanguage(Context ctx)
    {
        String language = "";
        // An invalid PSetup or a null or empty value falls through to the build language.
        if (PSetup.isValid()) language = PSetup.getInstance().get("language");
        if (StringUtils.isStringNullOrEmpty(language)) language = SharedFunctions.getBuildLanguage(ctx).toLowerCase();
        Log.log("set language -> "+language);
        Locale defaultLocale;
        // Lowercasing makes matching case-insensitive; e.g. "NL-BE" becomes "nl-be" and yields
        // nl_BE.
        switch(language.toLowerCase())
        {
            // italian
            case "1":
            case "it":
            case "italian":
                defaultLocale = Locale.ITALY;
                break;
            // german
            case "2":
            case "de":
            case "german":
                defaultLocale = Locale.GERMANY;
                break;
            // french
            case "3":
            case "fr-fr":
            case "french":
                defaultLocale = Locale.FRANCE;
                break;
            // dutch
            case "4":
            case "nl-nl":
            case "dutch":
                defaultLocale = new Locale("nl", "NL");
                break;
            // flemish
            case "11":
            case "nl-be":
                defaultLocale = new Locale("nl", "BE");
                break;
            // spanish
            case "5":
            case "es-es":
            case "spanish":
                defaultLocale = new Locale("es", "ES");
                break;
            // romanian
            case "6":
            case "ro-ro":
            case "romanian":
                defaultLocale = new Locale("ro", "RO");
                break;
            // swedish
            case "7":
            case "sv":
            case "swedish":
                defaultLocale = new Locale("sv", "SE");
                break;
            //denmark
            case "8":
            case "da":
            case "danish":
                defaultLocale = new Locale("da", "DK");
                break;
            //portugal
            case "9":
            case "pt-pt":
            case "portuguese":
                defaultLocale = new Locale("pt", "PT");
                break;
            //brazil
            case "10":
            case "pt-br":
            case "brasilian":
                defaultLocale = new Locale("pt", "BR");
                break;
            //norway
            case "12":
            case "nn-no":
            case "norwey":
                defaultLocale = new Locale("nn", "NO");
                break;
            case "13":
            case "nb-no":
                defaultLocale = new Locale("nb", "NO");
                break;
            case "14":
            case "ar":
            case "arabic":
                // Arabic is built with an empty country, so only the language is set.
                defaultLocale = new Locale("ar", "");
                break;
            // english, chosen by the device country
            default:
                // Any unlisted value, including an empty one, gets English with a country taken
                // from the current default locale.
                try
                {
                    // Compared with English country names, so only an English-rendered name
                    // matches; e.g. "United Kingdom" gives en_GB, and any other country gives
                    // en_US. The default read here is the previous one, since setDefault runs
                    // later in updateResources.
                    switch (Locale.getDefault().getDisplayCountry())
                    {
                        case "United Kingdom":
                            defaultLocale = new Locale("en", "GB");
                            break;
                        case "Australia":
                            defaultLocale = new Locale("en", "AU");
                            break;
                        default:
                            defaultLocale = new Locale("en", "US");
                            break;
                    }
                }
                catch (Exception ex)
                {
                    // If reading the country throws, the fallback Locale.ENGLISH has no country.
                    defaultLocale = Locale.ENGLISH;
                }

                break;
        }

        return defaultLocale;
    }
}
