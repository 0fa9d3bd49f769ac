package mic.app.gastosdiarios.fragments;

import android.content.SharedPreferences;

import com.getkeepsafe.taptargetview.TapTargetView;

import mic.app.gastosdiarios.activities.ActivityAddRecords;
import mic.app.gastosdiarios.database.DatabaseHelper;
import mic.app.gastosdiarios.utils.Functions;

/**
 * Tab to add an expense; it shows the first-use tour once.
 */
public class FragmentAddExpense extends FragmentAddRecord {

    /**
     * The activity shows each step of the tour
     */
    public interface OnToolTipListener {
        void show(TapTargetView.Listener listener, int step);
    }

    public FragmentAddExpense() {
        super(DatabaseHelper.KIND_EXPENSE);
    }

    @Override
    void register(ActivityAddRecords activity) {
        activity.setSaveExpense(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The tour is shown on the first opening only
        SharedPreferences preferences = new Functions(requireContext()).getSharedPreferences();
        if (preferences.getBoolean("tutor_add_expense", false)) return;
        preferences.edit().putBoolean("tutor_add_expense", true).apply();

        // Step 2 follows when step 1 is tapped or dismissed
        OnToolTipListener listener = (OnToolTipListener) requireActivity();
        listener.show(new TapTargetView.Listener() {
            @Override
            public void onTargetDismissed(TapTargetView view, boolean userInitiated) {
                if (userInitiated) listener.show(new TapTargetView.Listener(), 2);
            }
        }, 1);
    }
}
