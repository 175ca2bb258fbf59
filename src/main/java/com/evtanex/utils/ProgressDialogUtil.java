/*
 * Builds one spinner ProgressDialog in the constructor and exposes show and cancel over it.
 */
package com.evtanex.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

public class ProgressDialogUtil {
    private ProgressDialog dialog;

    public ProgressDialogUtil(String message, Context context) {
        dialog = new ProgressDialog(context);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage(message);
        dialog.setIndeterminate(false);
        dialog.setCanceledOnTouchOutside(false);
        // The back key can cancel the dialog, but a touch outside it cannot.
        dialog.setCancelable(true);

        Window wd = dialog.getWindow();
        WindowManager.LayoutParams lp = wd.getAttributes();
        // Makes the dialog window 80% opaque.
        lp.alpha = 0.8f;
        wd.setAttributes(lp);
        wd.setGravity(Gravity.CENTER);
    }

    public void show(){
        if(dialog != null){
            dialog.show();
        }
    }

    public void cancel(){
        if(dialog != null){
            dialog.cancel();
        }
    }
}
