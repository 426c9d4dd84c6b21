package caldanor.storysaver.progress;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The thin progress bar shown under a list while its next page loads.
 */
public class ContentLoadingSmoothProgressBar extends ProgressBar {

    public ContentLoadingSmoothProgressBar(Context context) {
        super(context);
    }

    public ContentLoadingSmoothProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
