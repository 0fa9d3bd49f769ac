/*
 * Runs a Google sign-in that ends in a Firebase Authentication session, tied to the activity's
 * buttonGoogle view. The constructor builds the sign-in client and registers an activity-result
 * launcher. When Firebase already has a current user, it marks the helper signed and shows that
 * user's email on the button. A click calls start, which checks connectivity, shows a progress
 * dialog and then either reports the existing session or launches the Google account picker. The
 * picker's result goes through the launcher callback into authWithGoogle, which exchanges the ID
 * token for a Firebase credential and reports the outcome through OnSignIn.onSigned.
 */
package mic.app.gastosdiarios.google;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Button;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.utils.CustomDialog;
import mic.app.gastosdiarios.utils.NetworkState;

public class ButtonGoogleLogin {

    private static final String TAG = "GOOGLE_LOGIN";
    private final OnSignIn listener;
    private final AppCompatActivity activity;
    private final Context context;
    private final GoogleSignInClient client;
    private final ActivityResultLauncher<Intent> requestSignInGoogle;
    private final FirebaseAuth auth;
    private final CustomDialog customDialog;
    /**
     * Holds the Firebase user captured at sign-in; getEmail reads only this field, not the live
     * auth state.
     */
    private FirebaseUser user;
    /**
     * Set true either in the constructor or after a successful credential sign-in; once true,
     * start skips the account picker and reports the cached email.
     */
    private boolean isSigned;
    /**
     * Replaced on each start call, so dismissDialogProgress only closes the most recently shown
     * dialog.
     */
    private ProgressDialog progressDialog;

    private void authWithGoogle(GoogleSignInAccount account) {
        Log.i(TAG, "authWithGoogle()");
        if (account != null) {
            // The second argument is the access token, passed as null because only the ID token
            // requested in getGoogleSignInOptions is used.
            AuthCredential credential = GoogleAuthProvider.getCredential(account.getIdToken(), null);
            // Passing the activity scopes the listener to its lifecycle, so the callback is
            // removed when the activity stops.
            auth.signInWithCredential(credential).addOnCompleteListener(activity, task -> {
                        dismissDialogProgress();
                        if (task.isSuccessful()) {
                            isSigned = true;
                            // The user is read from auth after success rather than from the task
                            // result, because getEmail depends on this field.
                            user = auth.getCurrentUser();
                            listener.onSigned(true, getEmail());
                        } else {
                            Exception e = task.getException();
                            if (e != null) {
                                String message = "authWithGoogle(): " + e.getMessage();
                                customDialog.showDialog(R.string.message_error_try_again, message, R.layout.dialog_attention);
                            }
                            // On failure the listener always gets false with an empty email,
                            // whether or not an exception message was available to show.
                            listener.onSigned(false, "");
                        }
                    }

            );
        } else {
            customDialog.showDialog(R.string.message_error_try_again, "account is null", R.layout.dialog_attention);
        }
    }

    /**
     * Returns an empty string when no user is set, otherwise the email Firebase holds for that
     * user.
     */
    private String getEmail() {
        String email = "";
        if (user != null) {
            email = user.getEmail();
        }
        return email;
    }

    private GoogleSignInOptions getGoogleSignInOptions() {
        // The ID token is requested for the web client id resource; authWithGoogle later turns
        // that token into a Firebase credential.
        return new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(context.getString(R.string.default_web_client_id))
                .requestEmail()
                .build();
    }

    /**
     * The activity's layout must already contain R.id.buttonGoogle, since findViewById runs here.
     * registerForActivityResult must also run before the activity is started, so this object
     * should be built while the activity is being created.
     */
    public ButtonGoogleLogin(AppCompatActivity activity, Context context, OnSignIn listener) {
        this.activity = activity;
        this.context = context;
        this.listener = listener;

        customDialog = new CustomDialog(context);

        Button button = activity.findViewById(R.id.buttonGoogle);
        button.setOnClickListener(view -> start());

        GoogleSignInOptions options = getGoogleSignInOptions();
        client = GoogleSignIn.getClient(activity, options);
        auth = FirebaseAuth.getInstance();

        if (auth.getCurrentUser() != null) {
            isSigned = true;
            user = auth.getCurrentUser();
            // Only this initial label reflects an existing session; a later sign-in does not
            // update the button text.
            button.setText(getEmail());
        }

        ActivityResultContracts.StartActivityForResult contract = new ActivityResultContracts.StartActivityForResult();
        requestSignInGoogle = activity.registerForActivityResult(contract, result -> {
            // Dismisses the dialog shown by start before any branch runs, so a cancelled picker
            // also clears it.
            dismissDialogProgress();
            int resultCode = result.getResultCode();
            Log.i(TAG, "requestSignInGoogle: " + resultCode);
            if (resultCode == Activity.RESULT_OK) {
                Intent intent = result.getData();
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(intent);
                try {
                    // getResult rethrows a failed Google sign-in as ApiException; that path only
                    // shows a long toast and never reaches the listener.
                    GoogleSignInAccount account = task.getResult(ApiException.class);
                    authWithGoogle(account);
                } catch (ApiException e) {
                    Log.e(TAG, "requestSignInGoogle: " + e.getMessage());
                    Toast.makeText(context, "requestSignInGoogle: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            } else {
                // Any code other than RESULT_OK, such as the user backing out of the picker, only
                // shows a short toast and never calls the listener.
                Toast.makeText(context, "requestSignInGoogle -> resultCode: " + resultCode, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void start() {
        Log.i(TAG, "start()");
        NetworkState networkState = new NetworkState(context);
        // When offline, start shows a no-network dialog and produces no callback.
        if (networkState.isOnline()) {
            showDialogProgress();
            if (isSigned) {
                // An existing session is reported at once, so the progress dialog is shown and
                // closed within the same call.
                listener.onSigned(true, getEmail());
                dismissDialogProgress();
            } else {
                Intent signInIntent = client.getSignInIntent();
                requestSignInGoogle.launch(signInIntent);
            }
        } else {
            customDialog.showDialog(R.string.message_not_network, "", R.layout.dialog_attention);
        }
    }

    private void dismissDialogProgress() {
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    private void showDialogProgress() {
        progressDialog = ProgressDialog.show(context, context.getString(R.string.message_progress_07),
                context.getString(R.string.message_progress_05));
    }

    public interface OnSignIn {
        /**
         * Receives true with the user's email, or false with an empty string.
         */
        void onSigned(Boolean isSigned, String email);
    }
}
