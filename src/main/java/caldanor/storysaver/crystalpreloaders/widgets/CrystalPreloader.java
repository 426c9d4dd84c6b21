package caldanor.storysaver.crystalpreloaders.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The loading spinner the screens show while a request runs.
 */
public class CrystalPreloader extends ProgressBar {

    public CrystalPreloader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
