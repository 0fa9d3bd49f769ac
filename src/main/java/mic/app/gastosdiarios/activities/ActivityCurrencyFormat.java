package mic.app.gastosdiarios.activities;

import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ImageButton;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.fragments.FragmentCurrencyFormat;
import mic.app.gastosdiarios.utils.Theme;

/**
 * ActivityCurrencyFormat class
 */
public class ActivityCurrencyFormat extends AppCompatActivity {

    /**
     * Implement an interface in case you need to add a new currency format
     */
    public OnAddCurrencyListener listener;
    /**
     * The fragment registers through setAddListener, and the add button in the toolbar calls it.
     */
    public interface OnAddCurrencyListener {
        void add();
    }

    //---------------------------------------------------------------------------------------------

    /**
     * Press the back key to close the activity
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The transition is set after the base call finishes the activity.
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_currency_format);

        /**
         * Theme
         */
        Theme theme = new Theme(this, findViewById(android.R.id.content));

        // Layout
        theme.setLayoutMain(R.id.layoutMain);

        // Toolbar
        Toolbar toolbar = theme.setToolbar(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Set toolbar title and icon navigation
        toolbar.setTitle(R.string.dialog_currency_format);
        // The navigation icon works as the back button and uses the same closing animation.
        toolbar.setNavigationIcon(theme.getNavigationDrawable());
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }

        // Add Button
        ImageButton actionButtonAdd = 
                theme.setActionButton(R.id.actionButtonAdd);
        // The listener field is read when the button is clicked, so a fragment registered after
        // onCreate still receives the click.
        actionButtonAdd.setOnClickListener(v -> listener.add());

        /**
         * Fragment for currency format
         */
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.frameContainer, new FragmentCurrencyFormat())
                .commitAllowingStateLoss();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On back pressed
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Sends the back key through onBackPressed so the closing animation is used.
            onBackPressed();
        }
        return false;
    }

    /**
     * Set the listener to add a new currency format
     * @param listener OnAddCurrencyListener
     */
    public void setAddListener(OnAddCurrencyListener listener) {
        this.listener = listener;
    }

}
