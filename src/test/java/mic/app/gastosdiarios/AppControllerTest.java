/*
 * Checks under Robolectric what starting AppController leaves behind: the singleton instance, a
 * stored icon pack id, crash reporting switched on, and a locale taken from the
 * application_language preference. Calling onCreate() again stands in for the next start after the
 * preference has changed.
 */
package mic.app.gastosdiarios;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;


import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

import mic.app.gastosdiarios.utils.Functions;

@RunWith(RobolectricTestRunner.class)
public class AppControllerTest {

    @Test
    public void startAppliesSavedLanguageAndSwitchesOnCrashReporting() {
        AppController app = (AppController) RuntimeEnvironment.getApplication();
        SharedPreferences preferences = new Functions(app).getSharedPreferences();
        assertEquals(app, AppController.getInstance());
        assertEquals("pack_icon_transports", preferences.getString("pack_icon_transports_id", ""));
        assertTrue(FirebaseCrashlytics.getInstance().isCrashlyticsCollectionEnabled());
        // Kept so the default can be put back before the second start. Otherwise the "es" set by
        // the first start would still be the default.
        Locale before = Locale.getDefault();

        // A saved language becomes the app's locale at the next start
        preferences.edit().putString("application_language", "es").apply();
        app.onCreate();
        assertEquals("es", app.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals("es", Locale.getDefault().getLanguage());

        // None saved leaves the default
        Locale.setDefault(before);
        preferences.edit().remove("application_language").apply();
        app.onCreate();
        assertEquals(before.getLanguage(), Locale.getDefault().getLanguage());
    }
}
