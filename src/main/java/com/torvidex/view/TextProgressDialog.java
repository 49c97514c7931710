package com.torvidex.view;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The download's progress dialog: a horizontal bar with the amount done as text, in KB.
 */
public class TextProgressDialog extends ProgressDialog {

    public TextProgressDialog(Context context) {
        super(context);
        setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Progress and max are printed as given, so callers must set both in KB.
        setProgressNumberFormat("%1d/%2d KB");
    }
}
