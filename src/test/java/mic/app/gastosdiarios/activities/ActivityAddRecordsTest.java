/*
 * Drives ActivityAddRecords through its tabs and checks what reaches the movements table, along
 * with the banner, analytics and tour side effects. open() selects a tab and returns that
 * fragment's view, type() fills a field, movements() reads every row back with a fresh
 * DatabaseHelper, and countTours walks the view tree for TapTargetView overlays. The first test
 * saves five records across three tabs and expects them back in save order; the second seeds
 * preferences before building the activity, then checks the remembered tab, the toolbar save
 * button and the tour flag.
 */
package mic.app.gastosdiarios.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.getkeepsafe.taptargetview.TapTargetView;
import com.google.android.material.tabs.TabLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.database.DatabaseHelper;
import mic.app.gastosdiarios.utils.Functions;

@RunWith(RobolectricTestRunner.class)
public class ActivityAddRecordsTest {

    private ActivityAddRecords activity;

    private View open(int tab) {
        // Idling the main looper after selecting lets the pager create the fragment before its
        // view is looked up.
        activity.<TabLayout>findViewById(R.id.tabLayout).getTabAt(tab).select();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager2 pager = activity.findViewById(R.id.viewPager);
        assertEquals(tab, pager.getCurrentItem());
        // FragmentStateAdapter tags each fragment "f" plus its item id, which equals the position
        // here, so tab 1 is found as "f1".
        return activity.getSupportFragmentManager().findFragmentByTag("f" + tab).requireView();
    }

    private void type(View form, int id, String text) {
        form.<EditText>findViewById(id).setText(text);
    }

    private JSONArray movements() throws Exception {
        // Each call opens and closes its own helper, so it sees every row written up to that
        // point.
        try (DatabaseHelper database = new DatabaseHelper(activity)) {
            return database.getMovements();
        }
    }

    private int countTours(View view) {
        // A TapTargetView counts once and its children are not searched, so one tour never counts
        // twice.
        if (view instanceof TapTargetView) return 1;
        int count = 0;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) count += countTours(((ViewGroup) view).getChildAt(i));
        }
        return count;
    }

    @Test
    public void savesIncomesExpensesAndTransfersThroughTheTabs() throws Exception {
        ActivityController<ActivityAddRecords> controller = Robolectric.buildActivity(ActivityAddRecords.class).setup();
        activity = controller.get();
        // Idling again runs whatever setup posted before the first screen is inspected.
        shadowOf(Looper.getMainLooper()).idle();
        String today = new Functions(activity).getDate();

        // The expense tab opens first, with its title, the banner and the tour
        TextView title = activity.findViewById(R.id.textTitle);
        assertEquals(activity.getString(R.string.title_add_expense), title.getText().toString());
        // In this fresh state the toolbar save button is hidden; the second test sets button_save
        // to 0 and sees it visible.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.actionButtonSave).getVisibility());
        assertEquals(1, countTours(activity.getWindow().getDecorView()));
        // Setup leaves two AdView log lines; the lifecycle calls at the end add three more.
        assertEquals(2, ShadowLog.getLogsForTag("AdView").size());
        // The first GAv4 line must be the screen view for this activity.
        assertEquals("UA-00000000-0 screenview: ActivityAddRecords", ShadowLog.getLogsForTag("GAv4").get(0).msg);

        View income = open(ActivityAddRecords.FRAGMENT_ADD_INCOME);
        assertEquals(activity.getString(R.string.title_add_income), title.getText().toString());
        for (String amount : new String[]{"100", "250.5"}) {
            type(income, R.id.editAmount, amount);
            type(income, R.id.editDetail, "salary " + amount);
            income.findViewById(R.id.buttonSave).performClick();
        }
        // A successful save clears the amount, ready for the next record.
        assertEquals("", income.<EditText>findViewById(R.id.editAmount).getText().toString());

        View expense = open(ActivityAddRecords.FRAGMENT_ADD_EXPENSE);
        for (String amount : new String[]{"12", "30"}) {
            type(expense, R.id.editAmount, amount);
            type(expense, R.id.editDetail, "food");
            expense.findViewById(R.id.buttonSave).performClick();
        }

        // An empty amount, or an empty account on a transfer, is marked and nothing is saved
        View transfer = open(ActivityAddRecords.FRAGMENT_TRANSFER);
        assertEquals(activity.getString(R.string.title_transfer), title.getText().toString());
        transfer.findViewById(R.id.buttonSave).performClick();
        // Saving with nothing typed marks the amount field with an error.
        assertNotNull(transfer.<EditText>findViewById(R.id.editAmount).getError());
        type(transfer, R.id.editAmount, "40");
        type(transfer, R.id.editFrom, "cash");
        transfer.findViewById(R.id.buttonSave).performClick();
        assertNotNull(transfer.<EditText>findViewById(R.id.editTo).getError());
        // Only the four earlier records exist, so both refused transfers wrote nothing.
        assertEquals(4, movements().length());
        type(transfer, R.id.editTo, "bank");
        transfer.findViewById(R.id.buttonSave).performClick();

        JSONArray movements = movements();
        assertEquals(5, movements.length());
        String[][] expected = {{"income", "100.0", "salary 100"}, {"income", "250.5", "salary 250.5"},
                {"expense", "12.0", "food"}, {"expense", "30.0", "food"}, {"transfer", "40.0", null}};
        for (int i = 0; i < 5; i++) {
            JSONObject movement = movements.getJSONObject(i);
            assertEquals(expected[i][0], movement.getString("kind"));
            // Amounts are compared as doubles with zero tolerance: "100" comes back as 100.0 and
            // 250.5 must round-trip exactly.
            assertEquals(Double.parseDouble(expected[i][1]), movement.getDouble("amount"), 0);
            // A transfer has no detail, which reads as JSON null and is matched as null.
            assertEquals(expected[i][2], movement.isNull("detail") ? null : movement.getString("detail"));
            assertEquals(today, movement.getString("date"));
        }
        assertEquals("cash", movements.getJSONObject(4).getString("account_from"));
        assertEquals("bank", movements.getJSONObject(4).getString("account_to"));

        // Pausing, resuming and closing pass on to the banner
        controller.pause().resume().stop().destroy();
        // The fifth line, at index 4, names the banner being destroyed.
        assertEquals(5, ShadowLog.getLogsForTag("AdView").size());
        assertEquals("destroy " + activity.getString(R.string.id_banner_add_records),
                ShadowLog.getLogsForTag("AdView").get(4).msg);
    }

    @Test
    public void reopensOnTheLastTabAndTheToolbarSavesIt() throws Exception {
        // An ActivityDevelopment is built only to reach the app's shared preferences before
        // ActivityAddRecords exists.
        SharedPreferences preferences = new Functions(Robolectric.setupActivity(ActivityDevelopment.class)).getSharedPreferences();
        // pager_index 0 reopens on the income tab, button_save 0 shows the toolbar save button,
        // and tutor_add_expense true marks the expense tour as seen.
        preferences.edit().putInt("button_save", 0).putInt("pager_index", 0).putBoolean("tutor_add_expense", true).apply();
        activity = Robolectric.buildActivity(ActivityAddRecords.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // The income tab is the one saved; the toolbar's button saves its form
        ViewPager2 pager = activity.findViewById(R.id.viewPager);
        assertEquals(0, pager.getCurrentItem());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.actionButtonSave).getVisibility());
        View income = activity.getSupportFragmentManager().findFragmentByTag("f0").requireView();
        type(income, R.id.editAmount, "7");
        // The toolbar button saves the form of the current tab, so the only row is an income.
        activity.findViewById(R.id.actionButtonSave).performClick();
        assertEquals("income", movements().getJSONObject(0).getString("kind"));

        // The tour was seen: the expense tab shows none, and the index follows the tab
        open(ActivityAddRecords.FRAGMENT_ADD_EXPENSE);
        assertEquals(0, countTours(activity.getWindow().getDecorView()));
        // Moving to tab 1 writes the new index back to pager_index.
        assertEquals(1, preferences.getInt("pager_index", -1));
    }
}
