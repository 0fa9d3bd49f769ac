package mic.app.gastosdiarios.activities;

import android.content.SharedPreferences;
import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.ads.BannerManager;
import mic.app.gastosdiarios.fragments.FragmentAddExpense;
import mic.app.gastosdiarios.fragments.FragmentAddIncome;
import mic.app.gastosdiarios.fragments.FragmentTransfer;
import mic.app.gastosdiarios.google.SetAnalytics;
import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetView;
import mic.app.gastosdiarios.utils.Functions;
import mic.app.gastosdiarios.utils.Theme;

/**
 * ActivityAddRecords class
 */
public class ActivityAddRecords extends AppCompatActivity implements FragmentAddExpense.OnToolTipListener {

    /**
     * IDs fragments
     */
    public static final int FRAGMENT_ADD_INCOME = 0;
    /**
     * These indices must match the fragment order in AdapterViewPager and the tab order in
     * onCreate.
     */
    public static final int FRAGMENT_ADD_EXPENSE = 1;
    public static final int FRAGMENT_TRANSFER = 2;

    /**
     * Variable for SharedPreferences and Banner
     */
    private SharedPreferences preferences;
    private BannerManager bannerManager;

    /**
     * Variables for listeners
     */
    public OnSaveListener saveIncome;
    public OnSaveListener saveExpense;
    public OnSaveListener saveTransfer;

    /**
     * Specify views
     */
    private TextView textTitle;
    private ImageButton actionButtonSave;
    private ImageButton actionButtonClose;
    private ViewPager2 viewPager;
    private TabLayout tabLayout;

    /**
     * Variable for theme
     */
    private Theme theme;

    /**
     * SRC_IN replaces the icon colour and keeps its alpha; SRC_ATOP is used for the first tint in
     * getTabIcon.
     */
    private static final PorterDuff.Mode MODE_IN = PorterDuff.Mode.SRC_IN;
    private static final PorterDuff.Mode MODE_ATOP = PorterDuff.Mode.SRC_ATOP;

    //---------------------------------------------------------------------------------------------

    /**
     * Class extends FragmentStateAdapter
     */
    static class AdapterViewPager extends FragmentStateAdapter {

        /**
         * List fragments
         */
        private final ArrayList<Fragment> listFragments;

        /**
         * Constructor
         */
        private AdapterViewPager(@NonNull FragmentActivity fragmentActivity) {
            // Builds the three fragments once; createFragment returns a new one of the same class.
            super(fragmentActivity);
            listFragments = new ArrayList<>();

            // Add fragments
            listFragments.add(new FragmentAddIncome());
            listFragments.add(new FragmentAddExpense());
            listFragments.add(new FragmentTransfer());
        }

        /**
         * @return the fragment depending on the position
         */
        @NonNull
        @Override
        public Fragment createFragment(int position) {
            // Valid positions are 0 to 2; any other value throws IndexOutOfBoundsException.
            // The pager adds each fragment it gets, so a page asked for again needs a new one.
            try {
                return listFragments.get(position).getClass().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }

        /**
         * @return the fragments size
         */
        @Override
        public int getItemCount() {
            return listFragments.size();
        }
    }

    /**
     * @return the tab with the icon
     * @param idResource resource drawable
     */
    private TabLayout.Tab getTabIcon(final int idResource) {
        // The first tint uses the text colour; setTab recolours the icon when the tab is selected.
        Drawable drawable = ContextCompat.getDrawable(this, idResource);

        // Set the drawable tint
        drawable.setColorFilter(new PorterDuffColorFilter(theme.getTextColor(), MODE_ATOP));

        return tabLayout.newTab().setIcon(drawable);
    }

    /**
     * @return the drawable for tab icon
     * @param id int
     * @param active boolean
     */
    private Drawable putDrawable(int id, boolean active) {
        // Select the drawable
        Drawable d;
        // Any id other than 0 or 1 gives the transfer icon.
        switch (id) {
            case FRAGMENT_ADD_INCOME: d = ContextCompat.getDrawable(this, R.drawable.drawer_add_income); break;
            case FRAGMENT_ADD_EXPENSE: d = ContextCompat.getDrawable(this, R.drawable.drawer_add_expense); break;
            default: d = ContextCompat.getDrawable(this, R.drawable.drawer_transfer);
        }

        int color = active ? theme.getAccentColor() : theme.getTextColor();

        // Set icon color
        if (d != null) {
            // BlendModeColorFilter needs API 29 (Q); older versions use the PorterDuff mode.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                d.setColorFilter(new BlendModeColorFilter(color, BlendMode.SRC_IN));
            else d.setColorFilter(color, MODE_IN);
        }

        return d;
    }

    /**
     * Colors the tab icon with the accent color when active, else with the text color
     * @param tab TabLayout.Tab
     * @param active boolean
     */
    private void setTab(TabLayout.Tab tab, boolean active) {
        // Recolours the drawable already on the tab instead of creating a new one.
        Drawable d = tab.getIcon();
        int color = active ? theme.getAccentColor() : theme.getTextColor();

        // Set icon color
        if (d != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                d.setColorFilter(new BlendModeColorFilter(color, BlendMode.SRC_IN));
            else d.setColorFilter(color, MODE_IN);
        }
    }

    /**
     * Update the title of the toolbar
     * @param index position of the tab
     */
    private void updateTitle(int index) {
        // Set fragment for viewPager
        viewPager.setCurrentItem(index);
        // The saved index is read again in onCreate to reopen the same tab.
        preferences.edit().putInt("pager_index", index).apply();

        // Set title and icon
        switch (index) {
            // Each lambda reads the listener field when the button is clicked, so a fragment that
            // registers later is still used. An index outside 0 to 2 leaves the title and the save
            // action unchanged.
            case FRAGMENT_ADD_INCOME:
                textTitle.setText(R.string.title_add_income);
                actionButtonSave.setOnClickListener(v -> saveIncome.save());
                break;
            case FRAGMENT_ADD_EXPENSE:
                textTitle.setText(R.string.title_add_expense);
                actionButtonSave.setOnClickListener(v -> saveExpense.save());
                break;
            case FRAGMENT_TRANSFER:
                textTitle.setText(R.string.title_transfer);
                actionButtonSave.setOnClickListener(v -> saveTransfer.save());
                break;
        }
    }

    /**
     * Press the back key to close the activity
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.fade_in, R.anim.bottom_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_records);

        /**
         * Preferences
         */
        Functions f = new Functions(this);
        preferences = f.getSharedPreferences();

        /**
         * Banner
         */
        bannerManager = new BannerManager(this);
        bannerManager.setBanner(R.string.id_banner_add_records);

        /**
         * Set the toolbar with Theme class
         */
        theme = new Theme(this, findViewById(android.R.id.content));
        Toolbar toolbar = theme.setToolbar(R.id.toolbar);
        setSupportActionBar(toolbar);
        textTitle = findViewById(R.id.textTitle);

        /**
         * Set the toolbar
         */
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setHomeButtonEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setDisplayShowHomeEnabled(false);
        }

        /**
         * Set themes
         */
        // Set the theme layout
        theme.setLayoutMain(R.id.layoutMain);

        actionButtonSave = theme.setActionButton(R.id.actionButtonSave);

        // Action button click to close the view
        actionButtonClose = theme.setActionButton(R.id.actionButtonClose);
        actionButtonClose.setOnClickListener(v -> onBackPressed());
        // With the default value of 1 the save button is hidden. INVISIBLE keeps its space in the
        // toolbar.
        if(preferences.getInt("button_save", 1) == 1) actionButtonSave.setVisibility(View.INVISIBLE);

        /**
         * Add tabs
         */
        tabLayout = theme.setTabLayout(R.id.tabLayout);
        // Tabs are added in the order of the FRAGMENT_* constants.
        tabLayout.addTab(getTabIcon(R.drawable.drawer_add_income));
        tabLayout.addTab(getTabIcon(R.drawable.drawer_add_expense));
        tabLayout.addTab(getTabIcon(R.drawable.drawer_transfer));

        /**
         * ViewPager, adapter and listener
         */
        viewPager = findViewById(R.id.viewPager);
        viewPager.setBackgroundResource(theme.getBackgroundResource());

        viewPager.setAdapter(new AdapterViewPager(this));
        // Swiping selects the matching tab, and selecting a tab moves the pager in updateTitle.
        // Selecting a tab that is already selected only reaches onTabReselected, which does
        // nothing, so the two callbacks do not loop.
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                tabLayout.selectTab(tabLayout.getTabAt(position));
            }
        });

        /**
         * Listener to get the index of the selected tab
         */
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                setTab(tab, true);
                updateTitle(tab.getPosition());
            }
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                setTab(tab, false);
            }
            @Override
            public void onTabReselected(TabLayout.Tab tab) {}
        });

        /**
         * Set the title from the saved pager index
         */
        // The default of 1 opens the add expense tab. A negative index makes getTabAt return null,
        // so no tab is restored.
        int index = preferences.getInt("pager_index", FRAGMENT_ADD_EXPENSE);
        index = index >= 3 ? FRAGMENT_ADD_EXPENSE : index; // Return to the add expense tab
        TabLayout.Tab tab = tabLayout.getTabAt(index);
        if (tab != null) {
            // The first tab is selected automatically when added, before this listener exists. In
            // that case select() only reselects it, so the icon colour and title are set
            // explicitly here.
            tab.select();
            setTab(tab, true);
            updateTitle(tab.getPosition());
        }
    }

    @Override
    public void onDestroy() {
        // Destroy banner
        bannerManager.setDestroy();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Pause banner
        bannerManager.setPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Resume banner
        bannerManager.setResume();

        // Send analytics
        new SetAnalytics(this);
    }

    /**
     * @param listener TapTargetView.Listener
     * @param step step of the tour
     */
    @Override
    public void show(TapTargetView.Listener listener, int step) {
        // Variables for title, text, and cancelable
        String title="", text="";
        boolean cancelable=false;

        // Set title, text and show the tour
        switch (step) {
            // Step 1 cannot be dismissed by tapping outside, and step 2 can. Any other value shows
            // the tour with an empty title and text.
            case 1: title = getString(R.string.tutor_add_expenses_title_05);
                text = getString(R.string.tutor_add_expenses_text_05); break;
            case 2: title = getString(R.string.tutor_add_expenses_title_06);
                text = getString(R.string.tutor_add_expenses_text_06);
                cancelable = true; break;
        }

        // Launch the tutor
        TapTargetView.showFor(this,
                TapTarget.forView(actionButtonClose, title, text)
                        .outerCircleColor(R.color.tourBackground)
                        .targetCircleColor(R.color.tourCircle)
                        .textColor(R.color.tourTextColor)
                        .cancelable(cancelable)
                        .drawShadow(true)
                        .tintTarget(false), listener);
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
     * Set listener to save income records
     */
    public void setSaveIncome(OnSaveListener saveIncome) {
        this.saveIncome = saveIncome;
    }

    /**
     * Set listener to save expense records
     */
    public void setSaveExpense(OnSaveListener saveExpense) {
        this.saveExpense = saveExpense;
    }

    /**
     * Set listener to save transfer records
     */
    public void setSaveTransfer(OnSaveListener saveTransfer) {
        this.saveTransfer = saveTransfer;
    }

}
