package mic.app.gastosdiarios;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.yariksoffice.lingver.Lingver;

import mic.app.gastosdiarios.utils.Functions;

/**
 * Application subclass that keeps a static reference to itself; getInstance returns null until
 * onCreate has run.
 */
public class AppController extends MultiDexApplication {

	/**
	 * Log or request TAG
	 */
	public static final String TAG = "APP_CONTROLLER";

	/**
	 * Global request queue for Volley
	 */
	private RequestQueue mRequestQueue;

	/**
	 * A singleton instance of the application class for easy access in other places
	 */
	private static AppController mInstance;

	/**
	 * A tracker for Google Analytics
	 */
	private Tracker tracker;

	/**
	 * Call for multidex support
	 */
	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Runs after super.attachBaseContext so the base context exists before the secondary dex
		// files are loaded.
		MultiDex.install(this);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned first so getInstance works for anything called later in this method.
		mInstance = this;
		FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);

		// Set application locale
		Functions f = new Functions(this);
		SharedPreferences preferences = f.getSharedPreferences();
		// An empty string means no language was saved, so Lingver falls back to its default
		// locale.
		String language = preferences.getString("application_language", "");

		// Use the saved language, or the default one if none is saved
		if (language.isEmpty()) Lingver.init(this);
		else Lingver.init(this, language);

		// Set the icon pack ID
		preferences.edit().putString("pack_icon_transports_id", "pack_icon_transports").apply();
	}

	/**
	 * @return AppController singleton instance
	 */
	public static synchronized AppController getInstance() {
		return mInstance;
	}

	/**
	 * @return The Volley Request queue, the queue will be created if it is null
	 */
	public RequestQueue getRequestQueue() {
		// lazy initialize the request queue, the queue instance will be created when it is accessed for the first time
		if (mRequestQueue == null) {
			// Uses the application context so the queue does not keep an activity alive; later
			// calls return this same queue.
			mRequestQueue = Volley.newRequestQueue(getApplicationContext());
		}
		return mRequestQueue;
	}

	/**
	 * Adds the specified request to the global queue,
	 * if tag is specified then it is used else Default TAG is used.
	 *
	 * @param req a request
	 * @param tag a tag for the request
	 * @param <T> the type of the request
	 */
	public<T> void addToRequestQueue(Request<T> req, String tag) {
		// set the default tag if tag is empty
		req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
		// A null or empty tag falls back to TAG, so cancelPendingRequests(TAG) also cancels these
		// requests.
		getRequestQueue().add(req);
	}

	/**
	 * Adds the specific request to the global queue, using the default TAG.
	 *
	 * @param req a request
	 * @param <T> the type of the request
	 */
	public <T> void addToRequestQueue(Request<T> req) {
		req.setTag(TAG);
		getRequestQueue().add(req);
	}

	/**
	 * Cancels all pending requests by the specified TAG, it is important
	 * to specify a TAG so that the pending/ongoing requests can be cancelled.
	 *
	 * @param tag the tag of the requests to cancel
	 */
	public void cancelPendingRequests(Object tag) {
		// If the queue was never created there is nothing to cancel, and it is not created here
		// just to cancel.
		if (mRequestQueue != null) {
			mRequestQueue.cancelAll(tag);
		}
	}

	/**
	 * @return the default tracker for SetAnalytics 
	 */
	synchronized public Tracker getDefaultTracker() {
		// The method is synchronized, so concurrent first calls create only one tracker.
		if (tracker == null) {
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			tracker = analytics.newTracker(R.xml.global_tracker);
		}

		return tracker;
		
	}
	
}
