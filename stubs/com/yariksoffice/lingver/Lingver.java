// Stand-in for the Lingver library, which no registry here serves: it sets the app's locale.
package com.yariksoffice.lingver;

import android.app.Application;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

public class Lingver {

    /** Keeps the device's language. */
    public static void init(Application application) {
    }

    /** Makes the language the default locale and the locale of the app's resources. */
    public static void init(Application application, String language) {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Resources resources = application.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
