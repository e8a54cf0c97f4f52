package com.talvetor.process;

import android.app.ProgressDialog;
import android.content.Context;

public class ProgressDialogs {

    /**
     * An indeterminate dialog that the user can't cancel; the caller shows and dismisses it.
     */
    public static ProgressDialog create(Context context) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        dialog.setMessage("Processing...");
        return dialog;
    }
}
