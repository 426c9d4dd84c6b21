package caldanor.storysaver.utils;

import android.content.Context;
import android.os.Build;

/**
 * User agents sent to the service and the key that signs the login bodies.
 */
public class InstaConstants {

    public static String SECRET_KEY = "caldanor-storysaver-signing-key";

    public static String USER_AGENT = "Instagram 10.26.0 Android (28/9; 420dpi; 1080x1920; Google; Pixel; sailfish; qcom; en_US)";

    public static String USER_AGENT_Story = USER_AGENT;

    public static String USER_AGENT_feed = "Mozilla/5.0 (Linux; Android 9; Pixel) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/74.0 Mobile Safari/537.36";

    /** The app's user agent with this device's own version, density, screen and model. */
    public static String generateUserAgent(Context context) {
        android.util.DisplayMetrics m = context.getResources().getDisplayMetrics();
        return "Instagram 10.26.0 Android (" + Build.VERSION.SDK_INT + "/" + Build.VERSION.RELEASE + "; "
                + m.densityDpi + "dpi; " + m.widthPixels + "x" + m.heightPixels + "; " + Build.MANUFACTURER + "; "
                + Build.MODEL + "; " + Build.DEVICE + "; " + Build.HARDWARE + "; en_US)";
    }
}
