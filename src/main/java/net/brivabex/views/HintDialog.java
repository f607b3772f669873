package net.brivabex.views;

import android.app.Dialog;
import android.content.Context;

/**
 * HintDialog is a dialog whose content is the given layout.
 */
public class HintDialog extends Dialog {

    public HintDialog(Context context, int layout) {
        super(context);
        // The layout is set in the constructor, so its views can be found as soon as the dialog
        // exists.
        setContentView(layout);
    }
}
