/*
 * Tests ActivityAdIOS against StandInServer, which keeps one statistic map per ad opening under
 * the id the activity saves as id_stat in shared preferences. open() builds the activity, waits
 * through waitFor for the background reply, and returns the map the server holds, so later
 * assertions watch that same map change as clicks and cancels arrive. Later instances of the
 * activity reuse the saved id instead of creating another statistic, which is why both tests build
 * several instances against one map.
 */
package mic.app.gastosdiarios.activities;

import static mic.app.gastosdiarios.activities.ActivityDailyExpenses4LoginTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.StandInRunner;
import mic.app.gastosdiarios.utils.Functions;
import standin.StandInServer;

/**
 * StandInRunner supplies the server whose recorded statistics are read here.
 */
@RunWith(StandInRunner.class)
public class ActivityAdIOSTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final Functions functions = new Functions(app);
    /**
     * This is the same store the activity writes id_stat to, so the test can see it from outside.
     */
    private final SharedPreferences preferences = functions.getSharedPreferences();

    /** Opens the ad; returns its statistic */
    private Map<String, String> open() throws InterruptedException {
        Robolectric.buildActivity(ActivityAdIOS.class).setup();
        // The statistic is created in the background, so id_stat stays empty until the reply has
        // been stored.
        waitFor(() -> !preferences.getString("id_stat", "").isEmpty());
        return StandInServer.stats.get(preferences.getString("id_stat", ""));
    }

    @Test
    public void openingMakesOneStatisticAndTheAppStoreButtonCountsClicks() throws Exception {
        preferences.edit().putString("user_country_code", "MX").apply();
        Map<String, String> stat = open();
        String date = functions.getDate();
        assertEquals("{country_code=MX, version=V3, month=" + functions.getMonthInteger(date) + ", year="
                + functions.getYearInteger(date) + ", screen=1, clicks=0, cancels=0}", stat.toString());
        // The current count is kept so the second opening can be shown not to add a statistic.
        int count = StandInServer.stats.size();

        ActivityAdIOS second = Robolectric.buildActivity(ActivityAdIOS.class).setup().get();
        second.findViewById(R.id.buttonAppStore).performClick();
        waitFor(() -> "1".equals(stat.get("clicks")));
        assertEquals(count, StandInServer.stats.size());
        // With the link resolvable, the click starts the store intent whose host is checked.
        assertEquals("apps.apple.com", shadowOf(second).getNextStartedActivity().getData().getHost());

        // No app opens the link
        shadowOf(app).checkActivities(true);
        // checkActivities(true) makes the unresolvable link fail, so the click takes the toast
        // path; the click is still counted, bringing clicks to 2.
        second.findViewById(R.id.buttonAppStore).performClick();
        assertEquals(app.getString(R.string.message_attention_35), ShadowToast.getTextOfLatestToast());
        waitFor(() -> "2".equals(stat.get("clicks")));
    }

    @Test
    public void backRecordsTheCancellationOnlyWhenTheBoxIsChecked() throws Exception {
        Map<String, String> stat = open();
        // Back with the box unchecked must not count a cancel.
        Robolectric.buildActivity(ActivityAdIOS.class).setup().get().findViewById(R.id.imageBack).performClick();

        ActivityAdIOS checked = Robolectric.buildActivity(ActivityAdIOS.class).setup().get();
        ((CheckBox) checked.findViewById(R.id.checkCancelAd)).setChecked(true);
        checked.findViewById(R.id.imageBack).performClick();
        waitFor(() -> "1".equals(stat.get("cancels")));
        // The pause lets any late second report arrive, so the assert shows exactly one cancel,
        // from the checked instance only.
        Thread.sleep(300);
        assertEquals("1", stat.get("cancels"));
    }
}
