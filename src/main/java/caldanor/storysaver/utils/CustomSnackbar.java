/*
 * Wraps a Material Snackbar that starts with empty text, so callers can fill in the text and
 * action later, before show.
 */
package caldanor.storysaver.utils;

import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.snackbar.Snackbar;

/**
 * A snackbar whose text and action are set after it is made.
 */
public class CustomSnackbar {
    private final Snackbar snackbar;

    private CustomSnackbar(Snackbar snackbar) {
        this.snackbar = snackbar;
    }

    public static CustomSnackbar make(ViewGroup parent, int duration) {
        // Snackbar.make searches up from the parent for a suitable container to hold the bar, and
        // the bar starts with no text.
        return new CustomSnackbar(Snackbar.make(parent, "", duration));
    }

    public void setText(String text) {
        snackbar.setText(text);
    }

    public void setAction(String text, View.OnClickListener listener) {
        snackbar.setAction(text, listener);
    }

    public void show() {
        snackbar.show();
    }
}
