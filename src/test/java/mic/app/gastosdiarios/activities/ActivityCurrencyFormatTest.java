/*
 * Checks ActivityCurrencyFormat's list of number formats: the built-in ones from the
 * currency_formats array, those added through the add dialog, and the chosen one surviving a
 * reopening. open() builds a new activity and returns its list, so calling it again stands for
 * reopening the screen. add() fills the latest dialog and presses its positive button, returning
 * the field so a refusal can be seen as an error on it.
 */
package mic.app.gastosdiarios.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import mic.app.gastosdiarios.R;

@RunWith(RobolectricTestRunner.class)
public class ActivityCurrencyFormatTest {

    private ActivityCurrencyFormat activity;

    private ListView open() {
        activity = Robolectric.setupActivity(ActivityCurrencyFormat.class);
        shadowOf(Looper.getMainLooper()).idle();
        return activity.findViewById(R.id.listFormats);
    }

    private EditText add(String format) {
        activity.findViewById(R.id.actionButtonAdd).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText editFormat = dialog.findViewById(R.id.editFormat);
        editFormat.setText(format);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return editFormat;
    }

    @Test
    public void addsAndChoosesFormats() {
        ListView list = open();
        // The list length is derived from the resource array, so the test holds whatever the
        // built-in count is.
        int builtIn = activity.getResources().getStringArray(R.array.currency_formats).length;
        assertEquals(builtIn, list.getCount());
        assertNotNull(activity.<Toolbar>findViewById(R.id.toolbar).getNavigationIcon());
        // With nothing chosen yet, the first built-in format is checked.
        assertEquals(0, list.getCheckedItemPosition());

        // Two good formats join the list with a sample; empty and invalid ones are refused
        add("#,##0.00 MXN");
        add("0.000 BTC");
        assertNotNull(add("").getError());
        // A refused format leaves an error on the dialog's field and the list does not grow, so
        // the count is the built-ins plus the two good ones.
        assertNotNull(add("0.0.0").getError());
        assertEquals(builtIn + 2, list.getCount());
        // Each entry shows the pattern, four spaces, then a sample formatted by it; "0.000 BTC"
        // gives three decimals, as in "1234.500 BTC".
        assertEquals("0.000 BTC    1234.500 BTC", list.getItemAtPosition(builtIn + 1));

        // The chosen one is the app's format, and is still chosen after reopening
        shadowOf(list).performItemClick(builtIn);
        // A new activity must still list both added formats and the clicked one, so they were
        // stored and not only shown.
        list = open();
        assertEquals(builtIn + 2, list.getCount());
        assertEquals(builtIn, list.getCheckedItemPosition());
        assertTrue(list.getItemAtPosition(builtIn).toString().startsWith("#,##0.00 MXN"));
    }
}
