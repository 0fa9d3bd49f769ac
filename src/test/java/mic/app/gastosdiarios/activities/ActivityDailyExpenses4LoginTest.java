/*
 * Tests the login that sends local movements through ServerDailyExpenses4 to StandInServer, which
 * keeps each received import body under the email it was sent for. send() builds a new login
 * screen, types both fields and presses send; the request completes off the main thread, so
 * waitFor alternates advancing the main looper's clock with real sleeping until the result dialog
 * shows the expected text. waitFor is public and static because other tests use it too. The tests
 * cover a successful upload and its once-a-day rule, empty fields, server errors, the Google
 * account path, and the JSON helpers of the server class.
 */
package mic.app.gastosdiarios.activities;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.StandInRunner;
import mic.app.gastosdiarios.database.DatabaseHelper;
import mic.app.gastosdiarios.server.ServerDailyExpenses4;
import mic.app.gastosdiarios.utils.Functions;
import standin.StandInServer;

@RunWith(StandInRunner.class)
public class ActivityDailyExpenses4LoginTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private final String uploaded = app.getString(R.string.de4_message_uploaded);

    /** Runs the main looper and its clock until the condition holds (10 s at most) */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Each of up to 100 rounds advances the looper clock by 250 ms, then sleeps 50 ms of real
        // time so background threads can post their results.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(250));
            Thread.sleep(50);
        }
        // If the condition never held, this assert fails the test rather than letting it go on.
        assertTrue(condition.getAsBoolean());
    }

    private static String dialogText(int id) {
        // Reads a text view from whichever dialog was shown last, whatever opened it.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    private Activity send(String email, String password) {
        Activity activity = Robolectric.buildActivity(ActivityDailyExpenses4Login.class).setup().get();
        ((EditText) activity.findViewById(R.id.editEmail)).setText(email);
        ((EditText) activity.findViewById(R.id.editPassword)).setText(password);
        activity.findViewById(R.id.buttonSend).performClick();
        return activity;
    }

    @Test
    public void sendsTheRecordsAndOpensDailyExpenses4OnceADay() throws Exception {
        DatabaseHelper database = new DatabaseHelper(app);
        // Two movements are inserted directly, so the upload has content and the sent body can be
        // compared to the table.
        database.insertMovement(DatabaseHelper.KIND_EXPENSE, 12.5, "Lunch", "Cash", null);
        database.insertMovement(DatabaseHelper.KIND_INCOME, 100, "Salary", null, "Bank");
        ActivityDailyExpenses4 steps = Robolectric.buildActivity(ActivityDailyExpenses4.class).setup().get();
        // Nothing has been sent today, so step 3 opens the login.
        steps.findViewById(R.id.buttonStep03).performClick();
        assertEquals(ActivityDailyExpenses4Login.class.getName(),
                shadowOf(steps).getNextStartedActivity().getComponent().getClassName());

        Activity login = send("ana@example.com", "secret");
        waitFor(() -> uploaded.equals(dialogText(R.id.textMessage)));
        // The screen stays under the result until its dialog is closed
        assertFalse(login.isFinishing());
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonClose).performClick();
        // Closing the dialog both finishes the login and hides the dialog.
        assertTrue(login.isFinishing() && !ShadowDialog.getLatestDialog().isShowing());
        JSONObject body = new JSONObject(StandInServer.imports.get("ana@example.com"));
        assertEquals(2, database.getMovements().length());
        // The subscription key from the login reply and the email are sent with the movements,
        // which must equal the table's JSON array as text.
        assertEquals("41 ana@example.com " + database.getMovements(),
                body.get("pk_subscription") + " " + body.get("email") + " " + body.get("movements"));
        database.close();
        // The splash launch of the other app is recorded on the steps screen and carries the flag
        // saying the data was exported.
        Intent splash = shadowOf(steps).getNextStartedActivity();
        assertEquals("com.encodemx.gastosdiarios4/.ActivitySplash", splash.getComponent().flattenToShortString());
        assertTrue(splash.getBooleanExtra("from_database_exported", false));
        // A successful send saves today's date as de4_last_transfer, which step 3 reads next.
        assertEquals(new Functions(app).getDate(), new Functions(app).getSharedPreferences().getString("de4_last_transfer", ""));

        // Sent today: step 3 says to try tomorrow instead of opening the login
        steps.findViewById(R.id.buttonStep03).performClick();
        // No activity is started; the dialog uses the uploaded text as its title.
        assertNull(shadowOf(steps).getNextStartedActivity());
        assertEquals(uploaded, dialogText(R.id.textTitle));
        assertEquals(app.getString(R.string.de4_message_try_tomorrow), dialogText(R.id.textMessage));
    }

    @Test
    public void anEmptyFieldIsMarkedAndNothingIsSent() {
        // The first screen is sent with no email and the second with no password; each marks only
        // its empty field.
        EditText email = send("", "secret").findViewById(R.id.editEmail);
        Activity activity = send("ana@example.com", "");
        EditText password = activity.findViewById(R.id.editPassword);
        assertEquals(app.getString(R.string.de4_message_error_email), email.getError().toString());
        assertEquals(app.getString(R.string.message_attention_08), password.getError().toString());
        // Nothing was sent, so the screen stays open and no dialog was ever shown.
        assertFalse(activity.isFinishing());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void unknownUserWrongPasswordAndServerDownAreShown() throws Exception {
        String notFound = app.getString(R.string.de4_message_not_found);
        send("zoe@example.com", "secret");
        // An unknown email ends in the not-found dialog.
        waitFor(() -> notFound.equals(dialogText(R.id.textTitle)));

        // The server answered, so its message goes to the not-found dialog
        send("ana@example.com", "wrong");
        waitFor(() -> "Wrong password".equals(dialogText(R.id.textMessage)));
        assertEquals(notFound, dialogText(R.id.textTitle));

        // serve(false) stops the server so the request cannot connect; the finally block restarts
        // it so later tests still have it.
        StandInRunner.serve(false);
        try {
            send("ana@example.com", "secret");
            // The test waits until the dialog's close button appears, then checks that the message
            // names the exception.
            waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.buttonClose).getVisibility() == View.VISIBLE);
            assertTrue(dialogText(R.id.textMessage).contains("ConnectException"));
        } finally {
            StandInRunner.serve(true);
        }
    }

    @Test
    public void googleButtonSendsAfterTheGoogleLookupOrSaysOffline() throws Exception {
        Activity activity = Robolectric.buildActivity(ActivityDailyExpenses4Login.class).setup().get();
        activity.findViewById(R.id.buttonGoogle).performClick();
        // The account picker result is fed back as if the user chose an account, with its name
        // under KEY_ACCOUNT_NAME.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "gus@example.com"));
        // gus has a password, so only a Google lookup (service 1) finds him
        waitFor(() -> StandInServer.imports.containsKey("gus@example.com"));
        // 42 differs from the 41 the password login received, showing the Google lookup found the
        // account.
        assertEquals("42", new JSONObject(StandInServer.imports.get("gus@example.com")).get("pk_subscription"));
        waitFor(() -> uploaded.equals(dialogText(R.id.textMessage)));

        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the Google button shows the no-network dialog at once, with no
        // waiting.
        shadowOf(manager).setActiveNetworkInfo(null);
        activity.findViewById(R.id.buttonGoogle).performClick();
        assertEquals(app.getString(R.string.message_not_network), dialogText(R.id.textTitle));
    }

    @Test
    public void responseRules() throws Exception {
        // The parsing helpers are called directly on hand-written JSON, with no request made.
        ServerDailyExpenses4 server = new ServerDailyExpenses4(app);
        JSONObject json = new JSONObject("{found:1,token:t,data:{subscription:[{pk_subscription:7},{pk_subscription:8}]}}");
        // found reads as true, the token comes back as given, and the key is taken from the first
        // subscription entry, so 7 rather than 8.
        assertEquals("true t 7", server.found(json) + " " + server.getToken(json) + " "
                + server.getPkSubscription(server.getSubscription(server.getData(json))));
        // found must be 1; no token, data or first pk give ""
        assertTrue(server.found(new JSONObject("{found:'1'}")));
        // A 0 or a missing found both read as false.
        assertFalse(server.found(new JSONObject("{found:0}")) || server.found(new JSONObject("{}")));
        assertEquals("", server.getToken(new JSONObject("{token:null}")));
        // Each input breaks the chain at a different step (no data, data not an object, an empty
        // array, an entry without the key), and every one ends in an empty string rather than an
        // exception.
        for (String data : new String[]{"{}", "{data:'x'}", "{data:{subscription:[]}}", "{data:{subscription:[{}]}}"}) {
            assertEquals("", server.getPkSubscription(server.getSubscription(server.getData(new JSONObject(data)))));
        }
    }
}
