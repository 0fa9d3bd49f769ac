/*
 * Lets the user switch Dropbox on or off and choose which Dropbox folder to use, saving each
 * choice to shared preferences at once. Two text selectors act as a toggle over the "dropbox" int
 * preference, and updateSelectors paints whichever one is active; enabling also opens
 * ActivityDropboxLogin. A radio group maps three folders to positions 0, 1 and 3, which saveFolder
 * stores with the folder's display name.
 */
package mic.app.gastosdiarios.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.dropbox.ActivityDropboxLogin;
import mic.app.gastosdiarios.utils.Functions;
import mic.app.gastosdiarios.utils.Theme;

public class ActivityDropboxSettings extends AppCompatActivity {

    private SharedPreferences preferences;
    private Theme theme;
    private TextView textDisabled;
    private TextView textEnabled;
    /**
     * Values stored under "dropbox"; updateSelectors shows any other stored value as disabled.
     */
    private static final int DROPBOX_DISABLED = 0;
    private static final int DROPBOX_ENABLED = 1;

    @Override
    @SuppressLint("NonConstantResourceId")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dropbox_settings);

        // Init
        Functions functions = new Functions(this);
        preferences = functions.getSharedPreferences();

        // Theme
        View window = findViewById(android.R.id.content);
        theme = new Theme(this, window);

        // Toolbar
        Toolbar toolbar = theme.setToolbar(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle(R.string.dropbox);
        toolbar.setNavigationIcon(theme.getNavigationDrawable());
        toolbar.setNavigationOnClickListener(view -> onBackPressed());

        // Action BAR
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }

        // Textview
        theme.setTextView(R.id.textMessage01);
        theme.setTextView(R.id.textMessage02);
        theme.setTextView(R.id.textMessage03);
        theme.setTextView(R.id.textFolder);

        // Layout
        LinearLayout layoutDropbox = findViewById(R.id.layoutDropbox);
        layoutDropbox.setBackgroundResource(theme.getButtonBorderResource());

        // Textview Selectors
        textDisabled = theme.setSelector(R.id.textDisabled);
        textEnabled = theme.setSelector(R.id.textEnabled);

        // Radiobutton Dropbox
        RadioGroup radioDropbox = findViewById(R.id.radioDropbox);

        // Selectors
        textDisabled.setOnClickListener(view -> {
            updateSelectors(DROPBOX_DISABLED);
            preferences.edit().putInt("dropbox", DROPBOX_DISABLED).apply();
            // Disabling also deletes the stored "ACCESS_KEY", so no saved key outlives the switch.
            preferences.edit().remove("ACCESS_KEY").apply();
        });
        textEnabled.setOnClickListener(view -> {
            updateSelectors(DROPBOX_ENABLED);
            preferences.edit().putInt("dropbox", DROPBOX_ENABLED).apply();
            // "dropbox_action" set to 2 and "dropbox_show_message" set to true are saved before
            // the login screen opens.
            preferences.edit().putInt("dropbox_action", 2).apply();
            preferences.edit().putBoolean("dropbox_show_message", true).apply();
            // Start Activity
            startActivity(new Intent(ActivityDropboxSettings.this, ActivityDropboxLogin.class));
        });
        radioDropbox.setOnCheckedChangeListener((radioGroup, checkedId) -> {
            switch (checkedId) {
                // Positions are 0, 1 and 3, with no 2; updateRadioFolder must use the same numbers
                // to check the matching button.
                case R.id.radioFolderV2:
                    saveFolder(0, R.string.app_folder_v2);
                    break;
                case R.id.radioFolderApp:
                    saveFolder(1, R.string.app_name);
                    break;
                case R.id.radioFolderIOS:
                    saveFolder(3, R.string.app_folder_ios);
                    break;
            }
        });

        // Restores the saved state, defaulting to disabled. The radio listener is attached first,
        // so updateRadioFolder's check fires it and rewrites the folder: on a fresh install the
        // default position 1 checks radioFolderApp, which saves position 1 and the app_name
        // string.
        updateSelectors(preferences.getInt("dropbox", DROPBOX_DISABLED));
        updateRadioFolder(radioDropbox);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
        }
        return false;
    }

    /* CUSTOM FUNCTION */

    // Save folder
    private void saveFolder(int position, int resourceString) {
        preferences.edit().putInt("dropbox_folder_position", position).apply();
        // The name is resolved from the string resource when the folder is picked, so it is stored
        // in the language active at that moment.
        preferences.edit().putString("dropbox_folder_name", getString(resourceString)).apply();
    }

    // Update Radio Group - Checked
    private void updateRadioFolder(RadioGroup radioDropbox) {
        // A missing key defaults to 1, the app folder; any stored value other than 0, 1 or 3
        // leaves no button checked.
        switch(preferences.getInt("dropbox_folder_position", 1)) {
            case 0:
                radioDropbox.check(R.id.radioFolderV2);
                break;
            case 1:
                radioDropbox.check(R.id.radioFolderApp);
                break;
            case 3:
                radioDropbox.check(R.id.radioFolderIOS);
                break;
        }
    }

    // Update Selectors
    private void updateSelectors(int which) {
        int buttonEnabled = theme.getButtonFilledResource();
        int txtButtonEnabled = getResources().getColor(R.color.white);
        int txtButtonDisabled = theme.getTextColor();
        switch(which) {
            case DROPBOX_DISABLED:
            // Sharing the disabled branch makes any unknown value highlight the disabled selector.
            // Background 0 removes the drawable from the unselected one.
            default:
                textDisabled.setBackgroundResource(buttonEnabled);
                textDisabled.setTextColor(txtButtonEnabled);
                textEnabled.setBackgroundResource(0);
                textEnabled.setTextColor(txtButtonDisabled);
                break;
            case DROPBOX_ENABLED:
                textDisabled.setBackgroundResource(0);
                textDisabled.setTextColor(txtButtonDisabled);
                textEnabled.setBackgroundResource(buttonEnabled);
                textEnabled.setTextColor(txtButtonEnabled);
                break;
        }
    }
}
