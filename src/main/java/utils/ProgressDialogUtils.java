/*
 * Creates a cancelable loading dialog for an activity and keeps the latest one in a static field,
 * replacing any earlier reference.
 */
package utils;

import android.app.ProgressDialog;

import base.BaseActivity;

public class ProgressDialogUtils {


    public static ProgressDialog dialog = null;
    public static ProgressDialog getPd(BaseActivity act){
        dialog = new ProgressDialog(act);
        dialog.setMessage("正在加载中...");
        dialog.setCancelable(true);
        return dialog;
    }
}
