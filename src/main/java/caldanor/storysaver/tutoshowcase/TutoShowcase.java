/*
 * Shows a full-window hint layer. setContentView inflates the layout and makes it clickable so it
 * blocks touches to the screen below. show adds it to the window's decor view, and dismiss removes
 * it. setContentView must come before setFitsSystemWindows and show, because both use the inflated
 * view.
 */
package caldanor.storysaver.tutoshowcase;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * A one-time hint laid over the whole screen: a layout shown above the activity until dismiss().
 * The pointing calls (on, displayScrollable, delayed, duration, animated) only chain.
 */
public class TutoShowcase {
    private final Activity activity;
    private View overlay;

    private TutoShowcase(Activity activity) {
        this.activity = activity;
    }

    public static TutoShowcase from(Activity activity) {
        return new TutoShowcase(activity);
    }

    public TutoShowcase setContentView(int layout) {
        // Inflating with a null parent drops the layout's root params, so the decor view's
        // defaults apply.
        overlay = activity.getLayoutInflater().inflate(layout, null);
        // Making the overlay clickable stops taps from reaching the views underneath.
        overlay.setClickable(true);
        return this;
    }

    public TutoShowcase setFitsSystemWindows(boolean fits) {
        overlay.setFitsSystemWindows(fits);
        return this;
    }

    public TutoShowcase on(View view) {
        return this;
    }

    public TutoShowcase on(int viewId) {
        return this;
    }

    public TutoShowcase displayScrollable() {
        return this;
    }

    public TutoShowcase delayed(int millis) {
        return this;
    }

    public TutoShowcase duration(int millis) {
        return this;
    }

    public TutoShowcase animated(boolean animated) {
        return this;
    }

    /**
     * Throws if setContentView was not called first, or if the overlay is already added.
     */
    public void show() {
        ((ViewGroup) activity.getWindow().getDecorView()).addView(overlay);
    }

    public void dismiss() {
        ((ViewGroup) activity.getWindow().getDecorView()).removeView(overlay);
    }
}
