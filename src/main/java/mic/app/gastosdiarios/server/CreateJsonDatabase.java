package mic.app.gastosdiarios.server;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import mic.app.gastosdiarios.database.DatabaseHelper;

/**
 * Builds the JSON body of the import into Daily Expenses 4.
 */
public class CreateJsonDatabase {

    private static final String TAG = "CREATE_JSON_DATABASE";
    private final Context context;

    public CreateJsonDatabase(Context context) {
        this.context = context;
    }

    /**
     * @param pkSubscription the subscription pk of the user
     * @param email the e-mail of the user
     * @return the two values and every stored movement
     */
    public JSONObject getJsonDatabase(String pkSubscription, String email) {
        JSONObject jsonObject = new JSONObject();
        try (DatabaseHelper database = new DatabaseHelper(context)) {
            jsonObject.put("pk_subscription", pkSubscription);
            jsonObject.put("email", email);
            jsonObject.put("movements", database.getMovements());
        } catch (JSONException e) {
            Log.e(TAG, "getJsonDatabase(): " + e.getMessage());
        }
        return jsonObject;
    }
}
