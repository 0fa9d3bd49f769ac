/*
 * Presses the three step buttons of ActivityDailyExpenses4 on one activity and checks the intent
 * each starts or the dialog it shows. Step 2 is pressed before and after the other app is
 * registered with the shadow package manager, and step 3 before and after today's date is saved as
 * the last transfer.
 */
package mic.app.gastosdiarios.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import mic.app.gastosdiarios.BuildConfig;
import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.utils.Functions;

@RunWith(RobolectricTestRunner.class)
public class ActivityDailyExpenses4Test {

    /**
     * Package name of the other app that steps 1 and 2 target.
     */
    private static final String DE4 = "com.encodemx.gastosdiarios4";

    private String dialogTitle() {
        // Whatever opened the most recent dialog, its title is what is read.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(R.id.textTitle)).getText().toString();
    }

    @Test
    public void stepsOpenTheStoreTheAppAndTheLogin() {
        ActivityDailyExpenses4 activity = Robolectric.setupActivity(ActivityDailyExpenses4.class);
        // The version line joins the database_version string and the build's version name with one
        // space.
        assertEquals(activity.getString(R.string.database_version) + " " + BuildConfig.VERSION_NAME,
                activity.<TextView>findViewById(R.id.textVersion).getText().toString());

        activity.findViewById(R.id.buttonStep01).performClick();
        // Step 1 opens the store page through a market URI for that package.
        assertEquals("market://details?id=" + DE4, shadowOf(activity).getNextStartedActivity().getDataString());

        // Step 2: the attention dialog while the app is missing, then the app itself
        activity.findViewById(R.id.buttonStep02).performClick();
        assertEquals(activity.getString(R.string.de4_message_error_01), dialogTitle());
        // Both the package and a launcher intent resolving to its splash activity are registered,
        // so the second press can find something to launch.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(DE4);
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = DE4;
        info.activityInfo.name = DE4 + ".ActivitySplash";
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = DE4;
        shadowOf(activity.getPackageManager()).installPackage(packageInfo);
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(launch, info);
        activity.findViewById(R.id.buttonStep02).performClick();
        // Now step 2 starts an activity in that package.
        assertEquals(DE4, shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());

        // Step 3: the login, unless the data was sent today
        activity.findViewById(R.id.buttonStep03).performClick();
        assertEquals(ActivityDailyExpenses4Login.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        Functions functions = new Functions(activity);
        // Saving today's date as de4_last_transfer makes step 3 refuse to open the login.
        functions.getSharedPreferences().edit().putString("de4_last_transfer", functions.getDate()).apply();
        activity.findViewById(R.id.buttonStep03).performClick();
        // No activity is started; the uploaded dialog is shown instead.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.de4_message_uploaded), dialogTitle());
    }
}
