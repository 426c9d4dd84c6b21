package caldanor.storysaver.apputils;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The round picture of the layouts: the CircleImageView library's view under the name the code uses.
 */
public class CircleImageView extends de.hdodenhof.circleimageview.CircleImageView {

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
