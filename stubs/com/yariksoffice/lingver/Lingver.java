// Stand-in for the Lingver library, which no registry here serves: it sets the app's locale.
package com.yariksoffice.lingver;

import android.app.Application;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

public class Lingver {

    private static Lingver instance;
    private final Locale locale;

    private Lingver(Locale locale) {
        this.locale = locale;
    }

    /** Keeps the device's language. */
    public static Lingver init(Application application) {
        return init(application, Locale.getDefault().getLanguage());
    }

    /** Makes the language the default locale and the locale of the app's resources. */
    public static Lingver init(Application application, String language) {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Resources resources = application.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        instance = new Lingver(locale);
        return instance;
    }

    public static Lingver getInstance() {
        return instance;
    }

    public Locale getLocale() {
        return locale;
    }
}
