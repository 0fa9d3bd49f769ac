/*
 * Stores the app's movements in one SQLite table and hands them back as JSON. The constructor
 * keeps the Context so that insertMovement() can stamp each row with today's date from Functions.
 * onCreate() builds the table the first time the file is opened, and the getWritableDatabase() and
 * getReadableDatabase() calls open or create it on demand. getMovements() reads the rows back in
 * insertion order and turns each one into a JSON object keyed by column name.
 */
package mic.app.gastosdiarios.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import mic.app.gastosdiarios.utils.Functions;

/**
 * The database of records: one table of movements (incomes, expenses and transfers).
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "daily_expenses.db";
    private static final int DATABASE_VERSION = 1;
    /**
     * The only table: incomes, expenses and transfers all share it and are told apart by the kind
     * column.
     */
    private static final String TABLE_MOVEMENTS = "movements";

    /**
     * Kinds of movement
     */
    public static final String KIND_INCOME = "income";
    public static final String KIND_EXPENSE = "expense";
    public static final String KIND_TRANSFER = "transfer";

    private final Context context;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The detail and both account columns are nullable. The add forms leave the accounts null
        // for incomes and expenses, and the detail null for transfers.
        db.execSQL("CREATE TABLE " + TABLE_MOVEMENTS + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "kind TEXT NOT NULL, amount REAL NOT NULL, detail TEXT, "
                + "account_from TEXT, account_to TEXT, date TEXT NOT NULL)");
    }

    /**
     * With DATABASE_VERSION fixed at 1 there is no older schema to migrate from.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only one version exists
    }

    /**
     * Stores a movement dated today.
     * @return the row id, or -1 on error
     */
    public long insertMovement(String kind, double amount, String detail, String accountFrom, String accountTo) {
        ContentValues values = new ContentValues();
        values.put("kind", kind);
        values.put("amount", amount);
        values.put("detail", detail);
        values.put("account_from", accountFrom);
        values.put("account_to", accountTo);
        // The date is taken at insert time, so a movement carries the day it was saved as
        // yyyy-MM-dd text, not a chosen day.
        values.put("date", new Functions(context).getDate());
        return getWritableDatabase().insert(TABLE_MOVEMENTS, null, values);
    }

    /**
     * @return every movement with all its fields, in the order they were stored
     */
    public JSONArray getMovements() throws JSONException {
        JSONArray movements = new JSONArray();
        // Ordering by the autoincrement _id returns rows in insertion order. Try-with-resources
        // closes the cursor even when a put throws JSONException.
        try (Cursor cursor = getReadableDatabase().query(TABLE_MOVEMENTS, null, null, null, null, null, "_id")) {
            while (cursor.moveToNext()) {
                JSONObject movement = new JSONObject();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    // Each column is put with the Java type that matches its stored type, so _id
                    // comes out as a long and amount as a double. NULL becomes JSONObject.NULL so
                    // the key stays in the object, where a plain null would drop it. Text falls to
                    // the default branch.
                    switch (cursor.getType(i)) {
                        case Cursor.FIELD_TYPE_INTEGER: movement.put(cursor.getColumnName(i), cursor.getLong(i)); break;
                        case Cursor.FIELD_TYPE_FLOAT: movement.put(cursor.getColumnName(i), cursor.getDouble(i)); break;
                        case Cursor.FIELD_TYPE_NULL: movement.put(cursor.getColumnName(i), JSONObject.NULL); break;
                        default: movement.put(cursor.getColumnName(i), cursor.getString(i));
                    }
                }
                movements.put(movement);
            }
        }
        return movements;
    }
}
