package ir.belsara.dr.assistant.Configs;

import android.content.Context;

/**
 * The app's Application; keeps its context for the helpers that have no activity at hand.
 */
public class Application extends android.app.Application {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before any activity is created. getContext() returns null until then.
        context = getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
