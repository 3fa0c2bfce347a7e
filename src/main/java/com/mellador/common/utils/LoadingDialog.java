/*
 * Holds one loading dialog at a time, shown over a given activity or the tracked top activity,
 * using the utils_loading layout on a transparent window. Callers pair show with dismiss.
 * Dismissing also finishes an AuthDialogActivity whose dialog type is loading.
 */
package com.mellador.common.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;

import com.mellador.common.R;
import com.mellador.common.activity.AuthDialogActivity;

public class LoadingDialog {
    private AlertDialog dialog;

    public static LoadingDialog getInstance() {
        return LoadingDialog.SingletonHolder.instance;
    }

    private LoadingDialog() {

    }

    public void show(boolean cancelable) {
        if (ActivityTracker.getTopActivity() == null) {
            return;
        }
        show(cancelable, ActivityTracker.getTopActivity());
    }

    public void show(boolean cancelable, final Activity owner) {
        // A second show while a dialog is visible is ignored, so the first call's cancelable flag
        // and owner stay in effect.
        if (this.dialog != null && this.dialog.isShowing()) {
            return;
        }

        // A dialog that exists but is no longer showing is dismissed before being replaced.
        if (this.dialog != null) {
            this.dialog.dismiss();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(owner).setView(LayoutInflater.from(owner).inflate(R.layout.utils_loading, null))
                .setCancelable(cancelable);

        this.dialog = builder.create();
        this.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // close the auth activity if it was only showing this loading dialog
                if (owner instanceof AuthDialogActivity) {
                    if (((AuthDialogActivity) owner).getDialogType() == AuthDialogActivity.DialogState.loading) {
                        owner.finish();
                    }
                }
            }
        });
        this.dialog.show();
    }

    public void dismiss() {
        if (this.dialog != null) {
            this.dialog.dismiss();
            // Clearing the reference makes the next show build a fresh dialog; the dismiss
            // listener still runs for this call.
            this.dialog = null;
        }
    }

    private static final class SingletonHolder {
        private static final LoadingDialog instance = new LoadingDialog();
    }
}
