/*
 * Wraps the default SharedPreferences in a singleton: init, called from App.onCreate, must run
 * before getInstance, which returns null until then.
 */
package cell47.com.apnatime.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's default SharedPreferences, set up once by the Application.
 */
public class PreferenceManager {
    private static PreferenceManager sInstance;
    private final SharedPreferences mPreferences;

    private PreferenceManager(Context context) {
        mPreferences = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static void init(Context context) {
        // The application context is kept so that no activity passed in is held.
        sInstance = new PreferenceManager(context.getApplicationContext());
    }

    public static PreferenceManager getInstance() {
        return sInstance;
    }

    public int getInt(String key) {
        return mPreferences.getInt(key, 0);
    }
}
