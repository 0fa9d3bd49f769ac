/*
 * Tests backup and restore in ActivityDatabase, then the contact button of ActivityDevelopment.
 * count and add each open and close their own DatabaseHelper, so they see and change the rows
 * stored between the activity's actions. The backup test saves two rows, backs them up, adds a
 * third, then restores from the list and expects two again.
 */
package mic.app.gastosdiarios.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import mic.app.gastosdiarios.BuildConfig;
import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.database.DatabaseHelper;

@RunWith(RobolectricTestRunner.class)
public class ActivityDatabaseTest {

    /**
     * Counts every movement stored at the moment of the call.
     */
    private int count(ActivityDatabase activity) throws Exception {
        try (DatabaseHelper database = new DatabaseHelper(activity)) {
            return database.getMovements().length();
        }
    }

    /**
     * Inserts one expense of 5 with the given detail and no accounts.
     */
    private void add(ActivityDatabase activity, String detail) {
        try (DatabaseHelper database = new DatabaseHelper(activity)) {
            database.insertMovement(DatabaseHelper.KIND_EXPENSE, 5, detail, null, null);
        }
    }

    @Test
    public void backupThenRestoreBringsBackTheEarlierRecords() throws Exception {
        ActivityDatabase activity = Robolectric.setupActivity(ActivityDatabase.class);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.<Toolbar>findViewById(R.id.toolbar).getNavigationIcon());
        ListView list = activity.findViewById(R.id.listBackups);
        // With no backups yet, the empty message is shown.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.textEmpty).getVisibility());

        add(activity, "bread");
        add(activity, "milk");
        activity.findViewById(R.id.buttonBackup).performClick();
        // One backup gives one list row and hides the empty message.
        assertEquals(1, list.getCount());
        assertEquals(View.GONE, activity.findViewById(R.id.textEmpty).getVisibility());
        add(activity, "coffee");
        assertEquals(3, count(activity));

        // Clicking the only backup row restores it at once: the toast appears and the record added
        // after the backup is gone.
        shadowOf(list).performItemClick(0);
        assertEquals(activity.getString(R.string.database_restored), ShadowToast.getTextOfLatestToast());
        assertEquals(2, count(activity));
    }

    @Test
    public void contactButtonWritesAnEmailToTheDeveloper() {
        ActivityDevelopment activity = Robolectric.setupActivity(ActivityDevelopment.class);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.<Toolbar>findViewById(R.id.toolbar).getNavigationIcon());
        activity.findViewById(R.id.buttonEmail).performClick();

        // The started intent carries the email intent in EXTRA_INTENT, as a chooser does, so the
        // email is read from that extra.
        Intent email = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto:" + activity.getString(R.string.developer_email), email.getDataString());
        // The subject is the app name followed by the version name.
        assertEquals(activity.getString(R.string.app_name) + " " + BuildConfig.VERSION_NAME,
                email.getStringExtra(Intent.EXTRA_SUBJECT));
    }
}
