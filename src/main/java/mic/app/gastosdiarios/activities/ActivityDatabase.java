/*
 * Shows FragmentDatabase inside a themed screen whose toolbar navigation icon goes back. onCreate
 * applies the Theme to the main layout and toolbar, installs the toolbar as the action bar and
 * places the fragment in frameContainer. Back from the toolbar, the key or the system plays the
 * right-side slide animation.
 */
package mic.app.gastosdiarios.activities;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.fragments.FragmentDatabase;
import mic.app.gastosdiarios.utils.Theme;

public class ActivityDatabase extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_database);

        // Theme
        View window = findViewById(android.R.id.content);
        Theme theme = new Theme(this, window);

        // Layout Main
        theme.setLayoutMain(R.id.layoutMain);

        // Toolbar
        Toolbar toolbar = theme.setToolbar(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle(R.string.title_database);
        toolbar.setNavigationIcon(theme.getNavigationDrawable());
        toolbar.setNavigationOnClickListener(view -> onBackPressed());

        // Action BAR
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }

        // Each onCreate puts a new fragment in the container, recreation included;
        // commitAllowingStateLoss lets the transaction run even if the activity state was already
        // saved.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.frameContainer, new FragmentDatabase())
                .commitAllowingStateLoss();

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Sends the back key through onBackPressed for the animation; false reports every key as
        // not handled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
        }
        return false;
    }
}
