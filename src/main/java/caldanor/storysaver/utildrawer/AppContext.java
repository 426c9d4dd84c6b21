package caldanor.storysaver.utildrawer;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * The application object. It keeps the chosen night mode ("auto", "light" or "dark") across starts.
 */
public class AppContext extends Application {

    private static AppContext instance;
    private static final String NIGHT_MODE = "NIGHT_MODE";

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static AppContext getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance.getApplicationContext();
    }

    /** The stored mode, or null until one is chosen. */
    public String getNightMode() {
        return getSharedPreferences(NIGHT_MODE, Context.MODE_PRIVATE).getString(NIGHT_MODE, null);
    }

    public void setNightMode(String mode) {
        SharedPreferences.Editor editor = getSharedPreferences(NIGHT_MODE, Context.MODE_PRIVATE).edit();
        editor.putString(NIGHT_MODE, mode);
        editor.commit();
    }
}
