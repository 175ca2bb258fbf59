package com.evtanex.widget;

import android.content.Context;

/**
 * 全局唯一的等待对话框：show 显示（替换之前的），dismiss 关闭。
 * 与 ProgressDialogUtil 一样，返回键可取消，点击外部不可取消。
 */
public class ProgressDialog {
    private static android.app.ProgressDialog dialog;

    public static void show(Context context, String message) {
        dismiss();
        dialog = new android.app.ProgressDialog(context);
        dialog.setMessage(message);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    public static void dismiss() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
    }
}
