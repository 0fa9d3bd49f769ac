/*
 * Lets the user send this app's database to the app in package DE4 after signing in by email and
 * password or by Google. Either sign-in path calls requestSearchUser, which opens the progress
 * dialog and asks ServerDailyExpenses4 whether the account exists. An existing account leads to
 * requestSendDatabase, whose result appears in the same dialog two seconds later; on success it
 * launches the DE4 app and records today's date. The dialog widgets are held in fields that
 * showDialogProgress rebinds each time it runs, so later steps always update the most recently
 * opened dialog.
 */
package mic.app.gastosdiarios.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.google.ButtonGoogleLogin;
import mic.app.gastosdiarios.server.ServerDailyExpenses4;
import mic.app.gastosdiarios.utils.CustomDialog;
import mic.app.gastosdiarios.utils.Functions;

@SuppressLint("SetTextI18n")
public class ActivityDailyExpenses4Login extends AppCompatActivity {

    private static final String TAG = "DAILY_EXPENSES_4";
    /**
     * Package name of the target app; openDailyExpenses4 also builds its splash activity class
     * name from it.
     */
    private static final String DE4 = "com.encodemx.gastosdiarios4";
    private CustomDialog customDialog;
    private ServerDailyExpenses4 serverDailyExpenses4;
    private SharedPreferences preferences;
    /**
     * Captured once in onCreate and saved as the last transfer date after an upload succeeds, so a
     * screen left open past midnight still records the day it was opened.
     */
    private String dateToday;
    /**
     * Assigned by showDialogProgress; it, progressAction, textMessage and buttonClose stay null
     * until the first sign-in attempt.
     */
    private Dialog dlgProgress;
    private ProgressBar progressAction;
    private TextView textMessage;
    private Button buttonClose;
    /**
     * Passed to the server to say which sign-in mode was used; the Google path pairs
     * SERVICE_GOOGLE with an empty password.
     */
    private static final int SERVICE_EMAIL = 0;
    private static final int SERVICE_GOOGLE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_daily_expenses_4_login);

        // Init
        Functions functions = new Functions(this);
        customDialog = new CustomDialog(this);
        serverDailyExpenses4 = new ServerDailyExpenses4(this);
        preferences = functions.getSharedPreferences();
        dateToday = functions.getDate();

        // Widgets
        EditText editEmail = findViewById(R.id.editEmail);
        EditText editPassword = findViewById(R.id.editPassword);

        // Set Email
        editEmail.setText(preferences.getString("user_email",""));

        // Button Login
        new ButtonGoogleLogin(this, this, (isSuccess, email) -> {
            if (isSuccess) {
                requestSearchUser(email, "", SERVICE_GOOGLE);
            }
        });

        // Button Back
        findViewById(R.id.imageBack).setOnClickListener(view -> onBackPressed());

        // Button Send
        findViewById(R.id.buttonSend).setOnClickListener(view -> {
            if (validate(editEmail, editPassword)) {
                // User Data
                String email = editEmail.getText().toString();
                String password = editPassword.getText().toString();

                // Consult user
                requestSearchUser(email, password, SERVICE_EMAIL);
                // The activity finishes when the user closes the progress dialog, after its result.
                buttonClose.setOnClickListener(v -> { dlgProgress.dismiss(); finish(); });
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Routes the hardware back key through onBackPressed so the slide-out animation plays;
        // returning false reports every key, back included, as not handled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
        }
        return false;
    }

    private void openDailyExpenses4() {
        Log.i(TAG, "openDailyExpenses4()");
        Intent intent = new Intent(Intent.ACTION_MAIN);
        // The explicit component points at ActivitySplash inside the DE4 package, so the launch
        // depends on that app being installed; the boolean extra marks the database as exported.
        intent.setComponent(new ComponentName(DE4, DE4+".ActivitySplash"));
        intent.putExtra("from_database_exported",true);
        intent.setType("text/plain");
        startActivity(intent);
    }

    /**
     * Exist User?
     */
    private void requestSearchUser(String email, String password, int service) {
        // Success with an existing user treats message as the subscription pk for the upload.
        // Success with no such user shows it in an attention dialog. Failure shows it in the
        // progress dialog.
        Log.i(TAG,"requestSearchUser()");
        // The dialog is built before the request so its widget fields exist when the callback
        // runs.
        showDialogProgress(email);
        serverDailyExpenses4.requestSearchUser(email, password, service, (isSuccess, isExist, message) -> {
            if (isSuccess) {
                if (isExist) {
                    requestSendDatabase(message, email);
                } else {
                    customDialog.showDialog(R.string.de4_message_not_found, message, R.layout.dialog_attention);
                    // The attention dialog takes over and the progress dialog is dismissed here
                    // instead of waiting for the close button.
                    dlgProgress.dismiss();
                }
            } else {
                showMessageFinal(message);
            }
        });
    }

    /**
     *  Send Database to Server
     */
    private void requestSendDatabase(String pkSubscription, String email) {
        Log.i(TAG, "requestSendDatabase(): start");
        serverDailyExpenses4.requestSendDatabase(pkSubscription, email, (isSuccess, message) -> {
            Log.i(TAG, "requestSendDatabase(): response");
            // The result is applied on the main thread after a 2000 ms pause, so the spinner stays
            // up at least two seconds after the response arrives.
            new Handler(getMainLooper()).postDelayed(() -> {
                progressAction.setVisibility(View.GONE);
                buttonClose.setVisibility(View.VISIBLE);
                if (isSuccess) {
                    textMessage.setText(R.string.de4_message_uploaded);
                    openDailyExpenses4();
                    // Written only on success, after the DE4 app has been asked to start;
                    // startActivity returns without waiting for it.
                    preferences.edit().putString("de4_last_transfer", dateToday).apply();
                } else {
                    textMessage.setText(message);
                }
            }, 2000);
        });
    }

    private void showDialogProgress(String email) {
        dlgProgress = new Dialog(this);
        dlgProgress.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dlgProgress.setContentView(R.layout.dialog_connection);
        // Cancelable, so the back key can close it while a request is still running; the callbacks
        // then update the closed dialog's views.
        dlgProgress.setCancelable(true);
        dlgProgress.show();

        // Widgets
        ImageView imageLogo = dlgProgress.findViewById(R.id.imageLogo);
        TextView textTitle = dlgProgress.findViewById(R.id.textTitle);
        TextView textEmail = dlgProgress.findViewById(R.id.textEmail);

        // UI
        imageLogo.setImageResource(R.drawable.daily_expenses_4_icon);
        textTitle.setText(R.string.daily_expenses_4);
        textEmail.setText(email);
        progressAction = dlgProgress.findViewById(R.id.progressAction);
        textMessage = dlgProgress.findViewById(R.id.textMessage);
        // The shared dialog_connection layout has a file name line that this transfer doesn't use.
        dlgProgress.findViewById(R.id.textFileName).setVisibility(View.GONE);

        // Message Initial
        textMessage.setText(R.string.message_progress_05);

        // Button Close
        buttonClose = dlgProgress.findViewById(R.id.buttonClose);
        // Hidden until a final result is shown; this default listener only dismisses, and the
        // email path replaces it with one that also finishes.
        buttonClose.setVisibility(View.GONE);
        buttonClose.setOnClickListener(view -> dlgProgress.dismiss());
    }

    /**
     * Show End Message
     */
    private void showMessageFinal(String message) {
        // Ends the wait after a failed search: the spinner goes, the server message is shown and
        // the close button appears.
        progressAction.setVisibility(View.GONE);
        textMessage.setText(message);
        buttonClose.setVisibility(View.VISIBLE);
    }

    /**
     * Validate Inputs
     */
    private boolean validate(EditText editEmail, EditText editPassword) {
        boolean valid = true;
        String email = editEmail.getText().toString();
        String password = editPassword.getText().toString();
        // Only emptiness is checked, and the password is checked only when the email is filled.
        // Example: email "" and password "" gives just the email error and returns false.
        if (email.isEmpty()) {
            editEmail.setError(getString(R.string.de4_message_error_email));
            valid = false;
        } else if (password.isEmpty()) {
            editPassword.setError(getString(R.string.message_attention_08));
            valid = false;
        }
        return valid;
    }
}
