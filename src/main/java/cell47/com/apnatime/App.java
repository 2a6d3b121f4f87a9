package cell47.com.apnatime;

import android.app.Application;

import cell47.com.apnatime.util.PreferenceManager;

/**
 * Hands the app's context to the preferences before any activity, service or receiver runs.
 */
public class App extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        PreferenceManager.init(this);
    }
}
