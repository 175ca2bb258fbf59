/*
 * Static holder for one waiting dialog shared by every caller.
 */
package com.evtanex.widget;

import android.content.Context;

import com.evtanex.utils.ProgressDialogUtil;

/**
 * 全局唯一的等待对话框：show 新建并显示一个 ProgressDialogUtil（替换之前的），dismiss 取消它。
 */
public class ProgressDialog {
    private static ProgressDialogUtil dialog;

    public static void show(Context context, String message) {
        // Cancelling first means repeated show calls never leave an older dialog on screen.
        dismiss();
        dialog = new ProgressDialogUtil(message, context);
        dialog.show();
    }

    public static void dismiss() {
        if (dialog != null) {
            dialog.cancel();
            // Clearing the field makes a second dismiss do nothing.
            dialog = null;
        }
    }
}
