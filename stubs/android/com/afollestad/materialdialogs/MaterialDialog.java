// STAND-IN for material-dialogs' MaterialDialog: the real 0.9.6.0 library needs the old support
// libraries (android.support.*), which no registry reachable from this build serves.
// It shows the custom view in a plain dialog.
package com.afollestad.materialdialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

public class MaterialDialog extends Dialog {

    MaterialDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context context;
        private View customView;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder customView(View view, boolean wrapInScrollView) {
            customView = view;
            return this;
        }

        public MaterialDialog show() {
            MaterialDialog dialog = new MaterialDialog(context);
            dialog.setContentView(customView);
            dialog.show();
            return dialog;
        }
    }
}
