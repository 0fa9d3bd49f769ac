/*
 * Constructing it is the whole action. It names the shared tracker's screen after the activity's
 * simple class name and sends one screen view, so each new instance records another hit.
 */
package mic.app.gastosdiarios.google;

import android.app.Activity;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import mic.app.gastosdiarios.AppController;

/**
 * Sends one screen view, named after the activity.
 */
public class SetAnalytics {

    public SetAnalytics(Activity activity) {
        Tracker tracker = AppController.getInstance().getDefaultTracker();
        tracker.setScreenName(activity.getClass().getSimpleName());
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
