package mic.app.gastosdiarios.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import mic.app.gastosdiarios.BuildConfig;

/**
 * Common functions: the preferences file, dates as text and the app version.
 */
public class Functions {

    /**
     * Format of the dates saved as text
     */
    private static final String DATE_FORMAT = "yyyy-MM-dd";

    private final Context context;

    public Functions(Context context) {
        this.context = context;
    }

    /**
     * @return the one preferences file of the app
     */
    public SharedPreferences getSharedPreferences() {
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    /**
     * @return today's date as text
     */
    public String getDate() {
        return new SimpleDateFormat(DATE_FORMAT, Locale.US).format(new Date());
    }

    /**
     * @return the month, 1 to 12, of a date given as text
     */
    public int getMonthInteger(String date) {
        return Integer.parseInt(date.substring(5, 7));
    }

    /**
     * @return the year of a date given as text
     */
    public int getYearInteger(String date) {
        return Integer.parseInt(date.substring(0, 4));
    }

    /**
     * @return the version name of the app
     */
    public String getAppVersion() {
        return BuildConfig.VERSION_NAME;
    }
}
