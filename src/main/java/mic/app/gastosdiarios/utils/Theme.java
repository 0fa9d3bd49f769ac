/*
 * Applies the app's fixed colour resources to views found under the root view passed in. The
 * getters resolve colours through ContextCompat against the activity. The set methods look each id
 * up under root and colour that view, and they return it when the caller needs it further, as with
 * the toolbar or the tab layout.
 */
package mic.app.gastosdiarios.utils;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.material.tabs.TabLayout;

import mic.app.gastosdiarios.R;

/**
 * Colours the views of a screen from the app's colour resources.
 */
public class Theme {

    private final Activity activity;
    private final View root;

    public Theme(Activity activity, View root) {
        this.activity = activity;
        this.root = root;
    }

    private int getColor(int id) {
        return ContextCompat.getColor(activity, id);
    }

    public int getTextColor() {
        return getColor(R.color.colorText);
    }

    public int getAccentColor() {
        return getColor(R.color.colorAccent);
    }

    /**
     * Returns a resource id rather than a resolved colour, because setLayoutMain() passes it to
     * setBackgroundResource().
     */
    public int getBackgroundResource() {
        return R.color.colorBackground;
    }

    public int getButtonBorderResource() {
        return R.drawable.button_border;
    }

    public int getButtonFilledResource() {
        return R.drawable.button_filled;
    }

    /**
     * @return the back arrow for the toolbar
     */
    public Drawable getNavigationDrawable() {
        // mutate() gives this drawable its own state, so the white filter does not tint other
        // users of the same resource.
        Drawable drawable = ContextCompat.getDrawable(activity, R.drawable.abc_ic_ab_back_material).mutate();
        drawable.setColorFilter(getColor(R.color.white), PorterDuff.Mode.SRC_IN);
        return drawable;
    }

    public void setLayoutMain(int id) {
        root.findViewById(id).setBackgroundResource(getBackgroundResource());
    }

    public Toolbar setToolbar(int id) {
        Toolbar toolbar = root.findViewById(id);
        toolbar.setBackgroundColor(getColor(R.color.colorPrimary));
        toolbar.setTitleTextColor(getColor(R.color.white));
        TextView textTitle = toolbar.findViewById(R.id.textTitle);
        // The toolbar may have no custom title view, so the colour is set only when one is found.
        if (textTitle != null) textTitle.setTextColor(getColor(R.color.white));
        return toolbar;
    }

    public ImageButton setActionButton(int id) {
        ImageButton button = root.findViewById(id);
        // SRC_IN keeps the icon's shape and replaces its colours with white.
        button.setColorFilter(getColor(R.color.white), PorterDuff.Mode.SRC_IN);
        return button;
    }

    public TabLayout setTabLayout(int id) {
        TabLayout tabLayout = root.findViewById(id);
        tabLayout.setBackgroundColor(getColor(R.color.white));
        tabLayout.setSelectedTabIndicatorColor(getAccentColor());
        return tabLayout;
    }

    public void setTextView(int id) {
        TextView textView = root.findViewById(id);
        textView.setTextColor(getTextColor());
    }

    public TextView setSelector(int id) {
        TextView textView = root.findViewById(id);
        textView.setTextColor(getTextColor());
        return textView;
    }
}
