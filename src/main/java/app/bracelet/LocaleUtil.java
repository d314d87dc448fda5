/*
 * Switches the app's resources between English and Chinese by writing a Locale into the resource
 * Configuration and calling updateConfiguration; any language other than "zh" falls back to
 * English. switchLocaleAndRestart also saves the choice through AppPrefs and relaunches
 * MainActivity so that screens reload their strings. refreshLocale re-applies whichever of the two
 * locales matches the current one.
 */
package app.bracelet;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.util.Log;

import com.solnefen.xinglian.MainActivity;

import java.util.Locale;

public class LocaleUtil {

    /**
     * Applies the language without saving it or restarting. The language must be non-null, because
     * equals is called on it.
     */
    public static void setLocale(Context context, String language) {
        Configuration config = context.getResources().getConfiguration();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        if (language.equals("en")) {
            config.locale = Locale.ENGLISH;
        } else if (language.equals("zh")) {
            config.locale = Locale.CHINESE;
        } else {
            config.locale = Locale.ENGLISH;
        }
        context.getResources().updateConfiguration(config, dm);
    }

    public static void switchLocaleAndRestart(Context context, String language) {
        Configuration config = context.getResources().getConfiguration();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        if (language.equals("en")) {
            config.locale = Locale.ENGLISH;
        } else if (language.equals("zh")) {
            config.locale = Locale.CHINESE;
        } else {
            config.locale = Locale.ENGLISH;
        }
        AppPrefs.saveLanguage(context, language);
        context.getResources().updateConfiguration(config, dm);
        // NEW_TASK lets a non-Activity context start the activity. CLEAR_TASK, which requires
        // NEW_TASK, removes the existing screens so that none of them keep the old strings.
        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    public static void refreshLocale(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        Configuration config = context.getResources().getConfiguration();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        Log.e("local===", locale.getLanguage());

        // For example, a current language of "zh" maps to Locale.CHINESE, while "fr" falls through
        // to English.
        String localeLanguage = locale.getLanguage();
        if (localeLanguage.contains("zh")) {
            config.locale = Locale.CHINESE;
        } else if (localeLanguage.contains("en")) {
            config.locale = Locale.ENGLISH;
        } else {
            config.locale = Locale.ENGLISH;
        }
        context.getResources().updateConfiguration(config, dm);
    }


}
