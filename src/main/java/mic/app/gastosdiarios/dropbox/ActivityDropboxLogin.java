/*
 * Runs the Dropbox OAuth2 sign-in as a screen of its own. The first onResume() launches the
 * sign-in, which takes the user away from this activity. The next onResume(), when they return,
 * reads the token, stores it under ACCESS_KEY and closes the screen. The started flag tells which
 * of the two resumes this is, and onSaveInstanceState() keeps it across recreation.
 */
package mic.app.gastosdiarios.dropbox;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dropbox.core.android.Auth;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.utils.Functions;

/**
 * Starts the Dropbox sign-in and, when the user comes back, saves the token under ACCESS_KEY.
 */
public class ActivityDropboxLogin extends AppCompatActivity {

    private static final String KEY_STARTED = "sign_in_started";
    private SharedPreferences preferences;
    private boolean started;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = new Functions(this).getSharedPreferences();
        started = savedInstanceState != null && savedInstanceState.getBoolean(KEY_STARTED);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!started) {
            started = true;
            Auth.startOAuth2Authentication(this, getString(R.string.dropbox_app_key));
            return;
        }

        // Back from the sign-in: a token means the user linked the account
        String token = Auth.getOAuth2Token();
        // With no token, no account was linked: nothing is stored, and the screen still closes
        // below.
        if (token != null) {
            preferences.edit().putString("ACCESS_KEY", token).apply();
            if (preferences.getBoolean("dropbox_show_message", false)) {
                Toast.makeText(this, R.string.dropbox_linked, Toast.LENGTH_LONG).show();
            }
        }
        finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(KEY_STARTED, started);
    }
}
