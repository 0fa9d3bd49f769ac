package mic.app.gastosdiarios.server;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import mic.app.gastosdiarios.AppController;
import mic.app.gastosdiarios.files.FileManager;
import mic.app.gastosdiarios.utils.Functions;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps the Volley calls to the JSON API. The session token lives in shared preferences under
 * "token": the login response writes it, and the headers of later requests read it.
 */
public class ServerDailyExpenses4 {

    //Host root
    public static final String ROOT = System.getProperty("de4.root", "https://backend.budget-app.example");

    //Host json api
    public static final String JSON = ROOT + "/json";

    //Host uri import
    public static final String IMPORT = JSON + "/json_import.php";

    //Host uri login
    public static final String LOGIN = JSON + "/json_login.php";

    // Tag main
    private static final String TAG = "SERVER_DE4";

    //Variables
    private final Context context;
    private final SharedPreferences preferences;

    public ServerDailyExpenses4(Context context) {
        this.context = context;
        preferences = new Functions(context).getSharedPreferences();
    }

    /**
     * Get the headers request.
     *
     * @return a set of headers.
     */
    private Map<String, String> getHeaders() {

        // Falls back to an empty string before any login, so "x-token" is still sent, just with an
        // empty value.
        final String token = preferences.getString("token", "");

        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        headers.put("x-token", token);

        return headers;
    }

    /**
     * Get message who describes the response, in case error or finish.
     *
     * @param jsonObject is a response server.
     * @return message describe in response jsonObject.
     */
    private String getMessage(JSONObject jsonObject) {

        String message = "";

        try {

            // A missing key and a JSON null both give "", so callers never receive null.
            if (jsonObject.has("message") && !jsonObject.isNull("message")) {
                message = jsonObject.getString("message");
            }

        } catch (JSONException e) {
            Log.e(TAG, "getMessage(): " + e.getMessage());
        }

        return message;
    }

    /**
     * Get the required param for search a user in server.
     *
     * @param email is the mail of user.
     * @param password is the password of user.
     * @param signIn is the type login.
     * @return a JsonObject with parameters.
     */
    private JSONObject getParamsUser(String email, String password, int signIn) {

        JSONObject jsonObject = new JSONObject();

        try {

            // "service" is sent as a number, not a string. "get" selects the login action on the
            // server.
            jsonObject.put("table", "user_accounts");
            jsonObject.put("email", email);
            jsonObject.put("password", password);
            jsonObject.put("service", signIn);
            jsonObject.put("get", "login");

        } catch (JSONException e) {
            Log.e(TAG, "getParamsUser(): " + e.getMessage());
        }

        return jsonObject;
    }

    /**
     * Get a value from a JsonObject.
     *
     * @param jsonObject is a object.
     * @param item is a value to find in JavaScript Object Notation.
     * @return a possible value.
     */
    private String getString(JSONObject jsonObject, String item) {

        String string = "";

        try {

            // A missing key and a JSON null both yield "". Non-string values are returned in their
            // string form.
            if (jsonObject.has(item) && !jsonObject.isNull(item)) {
                string = jsonObject.getString(item);
            }

        } catch (JSONException e) {
            Log.e(TAG, "getString(): " +e.getMessage());
        }

        return string;
    }

    /**
     * Send the parameters to server for response.
     *
     * @param jsonObjectRequest is a param for sending to server.
     */
    private void sendRequest(JsonObjectRequest jsonObjectRequest) {

        // Volley uses a 0 ms initial timeout, which the HTTP connection treats as no limit. One
        // retry is allowed, and the 1.0 multiplier keeps the timeout the same on that retry.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                0,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        AppController.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Get from the JavaScript Object Notation if the request was success.
     *
     * @param jsonObject is a response server.
     * @return true or false depending if was the result correct.
     */
    private boolean success(JSONObject jsonObject) {

        boolean success = false;

        try {

            // Success requires "status" equal to 1. A missing or non-numeric "status" throws and
            // counts as failure.
            int status = jsonObject.getInt("status");

            if (status == 1) {
                success = true;
            }

        } catch (JSONException e) {
            Log.e(TAG, "success(): " + e.getMessage());
        }

        return success;
    }

    /**
     * Save the given bytes to a file in the temporary folder.
     *
     * @param fileName is the name of future file.
     * @param data is the content to write into the file.
     */
    private void writeToFile(String fileName, byte[] data) {

        Log.i(TAG, "writeToFile()");

        try {

            File folderTemporary = new FileManager(context).getFolderTemporary();
            // An existing file with the same name in the temporary folder is overwritten.
            File outputFile = new File(folderTemporary, fileName);

            FileOutputStream fos = new FileOutputStream(outputFile);
            fos.write(data);
            fos.close();

        } catch (IOException e) {

            Log.e(TAG, "writeToFile(): " + e.getMessage());
        }
    }

    /**
     * Find if the user was found by the server.
     *
     * @param jsonObject is a response server.
     * @return true or false according to user locate.
     */
    public boolean found(JSONObject jsonObject) {

        boolean result = false;

        try {

            // A missing or non-numeric "found" counts as not found.
            if (jsonObject.getInt("found") == 1) result = true;

        } catch (JSONException e) {
            Log.e(TAG, "found(): " + e.getMessage());
        }

        return result;
    }

    /**
     * Get Data from json object returned from response.
     *
     * @param jsonObject is a response server message.
     * @return a new JsonObject for useful this information.
     */
    public JSONObject getData(JSONObject jsonObject) {

        JSONObject resultObject = new JSONObject();

        try {

            if (jsonObject.has("data") && !jsonObject.isNull("data")) {
                // If "data" is not an object, getJSONObject throws and the empty object is
                // returned instead.
                resultObject = jsonObject.getJSONObject("data");
            }

        } catch (JSONException e) {
            // An empty object is returned when the data can't be read.
        }

        return resultObject;
    }

    /**
     * Get the pk of the first subscription in the array.
     *
     * @return a pk.
     */
    public String getPkSubscription(JSONArray jsonArray) {

        String pk = "";

        try {

            // Only the first subscription is used. An empty array throws here, so the result is
            // "".
            JSONObject jsonObject = jsonArray.getJSONObject(0);

            pk = getString(jsonObject, "pk_subscription");

        } catch (JSONException e) {
            Log.e(TAG, "getPkSubscription(): " + e.getMessage());
        }

        return pk;
    }

    /**
     * Get Subscription data in JSONArray.
     *
     * @param jsonObject is a response server message.
     * @return a new JsonArray for useful this information.
     */
    public JSONArray getSubscription(JSONObject jsonObject) {

        JSONArray resultArray = new JSONArray();

        try {

            // A missing "subscription" key gives an empty array, which getPkSubscription then
            // turns into "".
            resultArray = jsonObject.getJSONArray("subscription");

        } catch (JSONException e) {
            Log.e(TAG, "getSubscription(): " + e.getMessage());
        }

        return resultArray;
    }

    /**
     * Get token from the server response.
     *
     * @return a token.
     */
    public String getToken(JSONObject jsonObject) {

        String string = "";

        try {

            if (jsonObject.has("token") && !jsonObject.isNull("token")) {
                string = jsonObject.getString("token");
            }

        } catch (JSONException e) {
            Log.e(TAG, "getToken(): " + e.getMessage());
        }

        return string;
    }

    /**
     * Search the user via network.
     *
     * @param email is the mail of user.
     * @param password is the password of user.
     * @param signIn is the type login.
     * @param callback is the callback response.
     */
    public void requestSearchUser(String email, String password, int signIn, OnResponseUser callback) {

        Log.i(TAG, "requestSearchUser()");

        final JSONObject parameters = getParamsUser(email, password, signIn);

        // Setting parameters for is send to server.
        final JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST,
                LOGIN, parameters, response -> {

            Log.i(TAG, "response: " + response);

            // A response only counts as successful when "status" is 1. An HTTP success with any
            // other status goes to the else branch.
            if (success(response)) {

                final String token = getToken(response);
                final JSONArray subscriptionArray = getSubscription(getData(response));
                final String pk = getPkSubscription(subscriptionArray);

                // The token is saved before the callback runs, so a request built inside the
                // callback already sends it. A response without "token" stores "" and replaces the
                // previous token.
                preferences.edit().putString("token", token).apply();

                // The first argument means the server answered. The third carries the subscription
                // pk on success and the server message on failure.
                callback.onResponse(true, found(response), pk);

            } else {
                callback.onResponse(true, false, getMessage(response));
            }

        }, error -> {
            // The password is left out of the log.
            Log.i(TAG, "params: email=" + email + ", service=" + signIn);
            Log.e(TAG, String.valueOf(error.getMessage()));

            // error.getMessage() may be null, so callbacks must accept a null message.
            callback.onResponse(false, false, error.getMessage());
        });

        // Send single request.
        sendRequest(jsonRequest);
    }

    /**
     * Send the data database to network (API).
     *
     * @param pkSubscription is passed to the database builder and returned on success.
     * @param email is passed to the database builder.
     * @param callback is the callback response.
     */
    public void requestSendDatabase(String pkSubscription, String email, OnResponseServer callback) {

        Log.i(TAG, "requestSendDatabase()");

        // The body comes from CreateJsonDatabase.getJsonDatabase using both arguments.
        final JSONObject params = new CreateJsonDatabase(context).getJsonDatabase(pkSubscription, email);
        // The headers are read once, here. A token saved after this point does not reach this
        // request.
        final Map<String, String> headers = getHeaders();

        Log.i(TAG, "url: " + IMPORT);

        // Send simple data.
        final JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST,
                IMPORT, params, response -> {

            Log.i(TAG, "response: " + response);

            // On success the message slot carries pkSubscription back to the caller, not a server
            // message.
            if (success(response)) callback.onResponse(true, pkSubscription);
            else callback.onResponse(true, getMessage(response));

        }, error -> {

            Log.e(TAG, String.valueOf(error.getMessage()));

            callback.onResponse(false, error.getMessage());
        }) {

            // Returns the map captured above, so "x-token" holds the token stored when the request
            // was built.
            @Override
            public Map<String, String> getHeaders() { return headers; }
        };

        // Send single request.
        sendRequest(jsonRequest);
    }

    /**
     * Must create a callback for response server.
     */
    public interface OnResponseServer {
        /**
         * success is true when the server answered, even if it reported a failure. message then
         * holds the server text or the Volley error text.
         */
        void onResponse(boolean success, String message);
    }

    /**
     * Must create a callback for response server taking user.
     */
    public interface OnResponseUser {
        /**
         * found is only meaningful when success is true and the server status was 1.
         */
        void onResponse(boolean success, boolean found, String message);
    }
}
