package mic.app.gastosdiarios.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.google.SetAnalytics;
import mic.app.gastosdiarios.server.ServerStats;
import mic.app.gastosdiarios.utils.Functions;

/**
 * ActivityAdIOS class
 */
public class ActivityAdIOS extends AppCompatActivity {

    /**
     * Variables for preferences, server stats
     */
    private SharedPreferences preferences;
    private ServerStats server;

    /**
     * TAG for Log
     */
    private static final String TAG = "IOS_ADD_ACTIVITY";

    //---------------------------------------------------------------------------------------------

    /**
     * Open the link to app in Apple App Store
     */
    private void openLink() {
        // The click is recorded before startActivity, so it is counted even when no app can open
        // the link.
        try {
            // Register the click in the server stats
            server.click();

            // Call intent to the Apple App Store
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://apps.apple.com/us/app/daily-expenses-finance/idAPP_STORE_ID"));
            startActivity(intent);
        }
        catch(ActivityNotFoundException e) {
            // if user doesn't have any app to handle https url, then show error
            Toast.makeText(this, R.string.message_attention_35, Toast.LENGTH_LONG).show();
            Log.e(TAG, "error: "+e.getMessage());
        }
    }

    /**
     * Click on the back key
     */
    @Override
    public void onBackPressed() {
        // The base call finishes the activity; the cancel check and the transition run after it.
        super.onBackPressed();

        // Cancel ad
        if (preferences.getBoolean("cancel_ios_ad", false)) server.cancel();

        // Animation
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad_ios);

        /**
         * Preferences class
         */
        Functions f = new Functions(this);
        preferences = f.getSharedPreferences();

        /**
         * Class manages communication with the server
         */
        server = new ServerStats(this);

        /**
         * Specify views and onClickListener
         */
        ImageView imageBack = findViewById(R.id.imageBack);
        Button buttonAppStore = findViewById(R.id.buttonAppStore);
        CheckBox checkCancelAd = findViewById(R.id.checkCancelAd);

        // Runs every time onCreate runs, including when the activity is recreated.
        server.insertStat();
        buttonAppStore.setOnClickListener(view -> openLink());
        imageBack.setOnClickListener(view -> onBackPressed());
        // The checkbox value is saved as soon as it changes; onBackPressed reads it to decide
        // whether to call server.cancel().
        checkCancelAd.setOnCheckedChangeListener((buttonView, isChecked) -> preferences.edit().putBoolean("cancel_ios_ad", isChecked).apply());
    }

    @Override
    public void onResume() {
        // Analytics are sent on every resume, not only when the activity first opens.
        super.onResume();

        // Send analytics
        new SetAnalytics(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On back pressed
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Sends the back key through onBackPressed so the cancel check and the animation also
            // apply here.
            onBackPressed();
        }
        return false;
    }

}
