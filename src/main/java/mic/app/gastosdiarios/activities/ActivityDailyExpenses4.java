/*
 * Guides the user through three steps on one screen: get the DE4 package from the store, launch
 * it, then open a login screen to send data. The buttons in onCreate call helper methods that use
 * the Functions and CustomDialog objects built just before them. A date kept in shared preferences
 * limits sending to once per day: when it matches today, a dialog is shown instead of the login.
 * Back presses, whether from the key, the back image or the system, all close the screen with a
 * slide animation.
 */
package mic.app.gastosdiarios.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.utils.CustomDialog;
import mic.app.gastosdiarios.utils.Functions;

/**
 * ActivityDailyExpenses4 class
 */
public class ActivityDailyExpenses4 extends AppCompatActivity {

    /**
     * name packages
     */
    private static final String DE4 = "com.encodemx.gastosdiarios4";

    /**
     * TAG for Log and instance of the Functions class and CustomDialog class
     */
    private static final String TAG = "DAILY_EXPENSES_4";
    private Functions functions;
    private CustomDialog customDialog;

    /**
     * Variable for preferences
     */
    private SharedPreferences preferences;

    //---------------------------------------------------------------------------------------------

    /**
     * Open Daily Expenses 4 App
     */
    private void openDailyExpenses4() {
        Log.i(TAG, "openDailyExpenses4()");

        // The launch intent is null when the package is not installed or has no launchable
        // activity, so the null branch shows the error dialog instead of crashing.
        Intent sendIntent = getPackageManager().getLaunchIntentForPackage(DE4);
        if(sendIntent != null) {
            sendIntent.putExtra(Intent.EXTRA_TEXT,false);
            sendIntent.setType("text/plain");
            startActivity(sendIntent);
        } else {
            customDialog.showDialog(R.string.de4_message_error_01, "", R.layout.dialog_attention);
            Log.i(TAG, "Package not found: "+DE4);
        }
    }

    /**
     * Open Google Play Daily Expenses 4
     */
    private void openGooglePlay() {
        try {
            // The market scheme needs a store app to handle it; if none does, the catch retries
            // with the web address, which can still throw if nothing handles http.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+DE4));
            startActivity(intent);
        }
        catch(ActivityNotFoundException e) {
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id="+DE4));
            startActivity(intent);
        }
    }

    /**
     * Start activity to login into the Daily Expenses 4 App
     */
    private void startActivityLogin() {
        startActivity(new Intent(this, ActivityDailyExpenses4Login.class));
        overridePendingTransition(R.anim.left_in, R.anim.left_out);
    }

    /**
     * Start the login to send the data, unless it was already sent today
     */
    private void tryToSend() {
        // Both values are compared as plain strings, so the stored date must use the same format
        // that getDate returns or the check never matches.
        String today = functions.getDate();
        String vault = preferences.getString("de4_last_transfer", "");

        // First pass of the validation
        if(!today.equals(vault)) startActivityLogin();
            else customDialog.showDialog(R.string.de4_message_uploaded,
                    getString(R.string.de4_message_try_tomorrow), R.layout.dialog_information);
    }

    /**
     * Press the back key to close the activity
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_expenses_4);

        /**
         * CustomDialog class and Functions class
         */
        customDialog = new CustomDialog(this);
        // Functions must exist before the step buttons are wired, because tryToSend reads the date
        // and preferences from it.
        functions = new Functions(this);
        preferences = functions.getSharedPreferences();

        /**
         * TextView for App version
         */
        TextView textVersion = findViewById(R.id.textVersion);
        textVersion.setText(getString(R.string.database_version)+" "+functions.getAppVersion());

        /**
         * Specify views and onClickListener
         */
        View imageBack = findViewById(R.id.imageBack);
        View buttonStep01 = findViewById(R.id.buttonStep01);
        View buttonStep02 = findViewById(R.id.buttonStep02);
        View buttonStep03 = findViewById(R.id.buttonStep03);
        imageBack.setOnClickListener(v -> onBackPressed());
        buttonStep01.setOnClickListener(v -> openGooglePlay());
        buttonStep02.setOnClickListener(v -> openDailyExpenses4());
        // The three steps are independent clicks, so nothing stops the user from pressing step
        // three before installing or opening the other app.
        buttonStep03.setOnClickListener(v -> tryToSend());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On back pressed
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
        }
        // Returning false marks the key as unhandled even after onBackPressed has already run for
        // the back key.
        return false;
    }

}
