// STAND-IN for the promotion (cross-promotion ad) service that feeds the exit dialog; ad services are not rebuilt
// here. It serves one promotion built from the app's own resources: its name, two lines from
// R.array.promotion_points, the placeholder banner R.drawable.promo_banner and the app's icon, pointing at the
// app's own store page.
package stubs.promotion;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;

import caldanor.storysaver.activities.APPermotionObject;
import storysaverforinstagram.storydownloaderforinstagram.R;

public final class Promotions {

    private Promotions() {
    }

    public static APPermotionObject current(Context context) {
        String resources = "android.resource://" + context.getPackageName() + "/";
        ArrayList<String> images = new ArrayList<>();
        images.add(resources + R.drawable.promo_banner);
        ArrayList<String> points = new ArrayList<>(Arrays.asList(context.getResources().getStringArray(R.array.promotion_points)));
        return new APPermotionObject("1", true, context.getPackageName(), resources + R.mipmap.notification,
                context.getString(R.string.app_name), images, points);
    }
}
