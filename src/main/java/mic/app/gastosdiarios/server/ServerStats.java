package mic.app.gastosdiarios.server;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;

import mic.app.gastosdiarios.AppController;
import mic.app.gastosdiarios.utils.Functions;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tracks one statistic id, persisted under "id_stat". cancel() and click() do nothing until
 * createStat has stored an id.
 */
public class ServerStats {

    // Tag main
    private static final String TAG = "SERVER_STATS";

    //Variables
    private final SharedPreferences preferences;
    private final Functions functions;
    private String idStat;

    public ServerStats(Context context) {
        functions = new Functions(context);
        preferences = functions.getSharedPreferences();

        // Read once per instance. An id saved by another instance is not seen here until a new
        // instance is created.
        idStat = preferences.getString("id_stat", "");

        Log.i(TAG, "idStat: " + idStat);
    }

    /**
     * Create a statistic in the server.
     */
    private void createStat(boolean isFinishCancel) {

        // A statistic is created only once. When an id already exists, insertStatAndCancel sends
        // nothing, including the cancellation.
        if (idStat.isEmpty()) {

            final String countryCode = preferences.getString("user_country_code", "");

            final String date = functions.getDate();
            // Month and year come from the same date string, so they always belong to the same
            // day.
            final String month = String.valueOf(functions.getMonthInteger(date));
            final String year = String.valueOf(functions.getYearInteger(date));

            final JSONObject params = new JSONObject();
            insert("country_code", countryCode, params);
            insert("version", "V3", params);
            insert("month", month, params);
            insert("year", year, params);

            String url = getUrlServer("add_stat");

            // The cancel variant sends "disable" to a different endpoint instead of "screen".
            if (isFinishCancel) {
                insert("disable", "1", params);
                url = getUrlServer("add_stat_and_cancel");
            } else insert("screen", "1", params);

            Log.i(TAG, "params: " + params);

            final JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST,
                    url, params, response -> {

                Log.d(TAG, "createStat(): " + response.toString());

                if (isSuccess(response)) {

                    // A successful response without "id_stat" stores "", so the next call to
                    // createStat tries to create the statistic again.
                    idStat = getString("id_stat", response);

                    preferences.edit().putString("id_stat", idStat).apply();

                    Log.i(TAG, "idStat: " + idStat);

                }
                else Log.i(TAG, getString("message", response));

            }, error -> captureException("createStat(): ", error));

            AppController.getInstance().addToRequestQueue(jsonRequest, "add_stat");
        }

    }


    /**
     * Get a value from a jsonObject.
     *
     * @param name is the key whose value will be matched.
     * @param jsonObject is a response.
     * @return a possible value.
     */
    private String getString(String name, JSONObject jsonObject) {

        String string;

        try {

            // Non-string values are converted to text. A missing key gives "" after logging.
            string = jsonObject.getString(name);

        } catch (JSONException e) {

            string = "";

            captureException("getString() : ", e);
        }

        return string;
    }

    /**
     * Inserting data into your jsonObject.
     *
     * @param key is the key to search.
     * @param value is the value associated with the key.
     * @param jsonObject is the object to be modified.
     */
    private void insert(String key, String value, JSONObject jsonObject) {
        try {
            jsonObject.put(key, value);
        } catch (JSONException e) {
            captureException("Failed to insert: " + value + " in key: " + key + "\n", e);
        }
    }

    /**
     * True or false depending on the answer.
     *
     * @param jsonObject is the object to be consulted.
     * @return true or false.
     */
    private boolean isSuccess(JSONObject jsonObject) {

        boolean success;

        try {

            // Accepts a boolean or the string "true"/"false". A missing key counts as failure.
            success = jsonObject.getBoolean("success");

        } catch (JSONException e) {

            success = false;

            captureException("isSuccess(): ", e);
        }

        return success;
    }

    /**
     * Register a cancellation for the current statistic.
     */
    public void cancel() {

        if (!idStat.isEmpty()) {

            final JSONObject params = new JSONObject();
            insert("id_stat", idStat, params);

            final String url = getUrlServer("add_cancel");

            final JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST,
                    url, params, response -> {

                Log.d(TAG, "cancel(): " + response.toString());

                if (isSuccess(response)) {
                    Log.i(TAG, "Cancel was saved!");
                }
                else Log.i(TAG, getString("message", response));

            }, error -> captureException("cancel(): ", error));

            AppController.getInstance().addToRequestQueue(jsonRequest, "add_cancel");
        }

    }

    /**
     * Register a click for the current statistic.
     */
    public void click() {

        if (!idStat.isEmpty()) {

            final JSONObject params = new JSONObject();
            insert("id_stat", idStat, params);

            final String url = getUrlServer("add_click");

            final JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST,
                    url, params, response -> {

                Log.d(TAG, "click(): " + response.toString());

                if (isSuccess(response)) {
                    Log.i(TAG, "Click was saved!");
                }
                else Log.i(TAG, getString("message", response));

            }, error -> captureException("click(): ", error));

            AppController.getInstance().addToRequestQueue(jsonRequest, "add_click");
        }

    }

    /**
     * Capture exception from part methods.
     *
     * @param message is the error message to show
     * @param exception is the possible exception.
     */
    private void captureException(String message, Exception exception) {

        // Only the message text is logged; the exception itself is discarded.
        Log.e(TAG, message);

    }

    /**
     * Get the url to work with
     * @return a web url.
     */
    private String getUrlServer(String uri) {
        // The uri is appended without encoding, so it must be a plain call name such as
        // "add_click".
        return System.getProperty("stats.root", "https://www.stats-service.example") + "/api-stats/dbFunctions.php?call=" + uri;
    }

    /**
     * Create a statistic.
     */
    public void insertStat() {
        createStat(false);
    }

    /**
     * Create a statistic marked as cancelled.
     */
    public void insertStatAndCancel() {
        createStat(true);
    }
}
