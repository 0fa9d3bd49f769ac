/*
 * Checks ActivityDropboxSettings: the Enabled and Disabled text selectors, the three folder radio
 * buttons, and signing in through ActivityDropboxLogin and the Dropbox SDK's AuthActivity. Each
 * open() builds a new activity, so a second call shows whether the state was saved to shared
 * preferences and read back. signIn links the screens by hand, building each from the intent the
 * one before started, and uses pause and resume to stand for leaving to and coming back from the
 * web page.
 */
package mic.app.gastosdiarios.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dropbox.core.android.AuthActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.dropbox.ActivityDropboxLogin;
import mic.app.gastosdiarios.utils.Functions;

@RunWith(RobolectricTestRunner.class)
public class ActivityDropboxSettingsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = new Functions(app).getSharedPreferences();

    private ActivityDropboxSettings open() {
        return Robolectric.buildActivity(ActivityDropboxSettings.class).setup().get();
    }

    /**
     * The selected item has white text on the button_filled drawable; the other has the normal
     * text colour and no background.
     */
    private void assertOn(ActivityDropboxSettings a, int on, int off) {
        TextView y = a.findViewById(on), n = a.findViewById(off);
        assertEquals(app.getColor(R.color.white), y.getCurrentTextColor());
        assertEquals(app.getColor(R.color.colorText), n.getCurrentTextColor());
        assertEquals(R.drawable.button_filled, shadowOf(y.getBackground()).getCreatedFromResId());
        assertNull(n.getBackground());
    }

    @Test
    public void selectorsColourThemselvesAndSaveTheState() {
        // A stored ACCESS_KEY lets the test show that disabling removes it.
        prefs.edit().putString("ACCESS_KEY", "old").apply();
        var a = open();
        // With dropbox not yet set, the screen shows Disabled.
        assertOn(a, R.id.textDisabled, R.id.textEnabled);
        a.findViewById(R.id.textEnabled).performClick();
        assertOn(a, R.id.textEnabled, R.id.textDisabled);
        // Enabling saves dropbox 1, dropbox_action 2 and the show-message flag, then starts the
        // Dropbox login screen.
        assertEquals(1, prefs.getInt("dropbox", 0));
        assertEquals(2, prefs.getInt("dropbox_action", 0));
        assertTrue(prefs.getBoolean("dropbox_show_message", false));
        assertEquals(ActivityDropboxLogin.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // A new instance also shows Enabled, read back from the saved state.
        assertOn(open(), R.id.textEnabled, R.id.textDisabled);
        a.findViewById(R.id.textDisabled).performClick();
        assertOn(a, R.id.textDisabled, R.id.textEnabled);
        // Disabling saves 0 and removes the stored token.
        assertEquals(0, prefs.getInt("dropbox", 1));
        assertFalse(prefs.contains("ACCESS_KEY"));
    }

    @Test
    public void folderButtonsSaveTheFolderAndComeBackChecked() {
        int[] ids = {R.id.radioFolderV2, R.id.radioFolderApp, R.id.radioFolderIOS};
        int[] names = {R.string.app_folder_v2, R.string.app_name, R.string.app_folder_ios};
        // The order 2, 0, 1 makes each pick change the saved value from the one before.
        for (int i : new int[] {2, 0, 1}) {
            open().findViewById(ids[i]).performClick();
            // The third button saves position 3, not 2; the other two save their index, so V2 is 0
            // and the app folder 1.
            assertEquals(i == 2 ? 3 : i, prefs.getInt("dropbox_folder_position", -1));
            assertEquals(app.getString(names[i]), prefs.getString("dropbox_folder_name", ""));
            // A new instance checks the button that was saved.
            assertTrue(((RadioButton) open().findViewById(ids[i])).isChecked());
        }
    }

    // Taps Enabled and signs in; null: the user comes back with no token
    private void signIn(String token) {
        var settings = open();
        settings.findViewById(R.id.textEnabled).performClick();
        var login = Robolectric.buildActivity(ActivityDropboxLogin.class,
                shadowOf(settings).getNextStartedActivity()).setup();
        // Setting up the login screen starts the SDK's AuthActivity straight away.
        var start = shadowOf(login.get()).getNextStartedActivity();
        assertEquals(AuthActivity.class.getName(), start.getComponent().getClassName());
        // Pausing the login stands for it being left while AuthActivity is in front, so its later
        // resume reads the outcome.
        login.pause();
        var auth = Robolectric.buildActivity(AuthActivity.class, start).setup();
        // The SDK opens the web page with its state nonce
        Uri web = shadowOf(auth.get()).getNextStartedActivity().getData();
        if (token == null) {
            // Pausing and resuming with no redirect is a return without a result.
            auth.pause().resume();
        } else {
            // whose redirect brings the token and the same state back to db-<app key>
            auth.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(
                    "db-dropboxappkey://1/connect?oauth_token=oauth2:&oauth_token_secret="
                    + token + "&uid=7&state=" + web.getQueryParameter("state"))));
        }
        // AuthActivity finishes either way, and the login finishes once it is resumed.
        assertTrue(auth.get().isFinishing());
        login.resume();
        assertTrue(login.get().isFinishing());
    }

    @Test
    public void signInSavesTheTokenAndDisablingRemovesIt() {
        signIn("token-1");
        // The redirect's oauth_token_secret is saved as ACCESS_KEY and the linked toast is shown.
        assertEquals("token-1", prefs.getString("ACCESS_KEY", null));
        assertTrue(ShadowToast.showedToast(app.getString(R.string.dropbox_linked)));
        open().findViewById(R.id.textDisabled).performClick();
        assertFalse(prefs.contains("ACCESS_KEY"));
    }

    @Test
    public void cancelledSignInSavesNothing() {
        signIn(null);
        assertFalse(prefs.contains("ACCESS_KEY"));
        // A cancelled sign-in leaves no key and shows no toast.
        assertNull(ShadowToast.getLatestToast());
    }
}
