/*
 * Stand-in for the android-commons progress dialog handler (the library is not served).
 */
package com.gregmarut.android.commons.task.progress;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Shows a progress dialog while the task runs. With a cancel listener, the dialog can be cancelled
 * and the listener hears it.
 */
public class DialogProgressHandler implements ProgressHandler {

    private final Context context;
    private final DialogInterface.OnCancelListener onCancelListener;
    private ProgressDialog progressDialog;

    public DialogProgressHandler(Context context) {
        this(context, null);
    }

    public DialogProgressHandler(Context context, DialogInterface.OnCancelListener onCancelListener) {
        this.context = context;
        this.onCancelListener = onCancelListener;
    }

    @Override
    public void onStart(String message) {
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(message);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(onCancelListener != null);
        progressDialog.setOnCancelListener(onCancelListener);
        progressDialog.show();
    }

    @Override
    public void onFinish() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }
}
