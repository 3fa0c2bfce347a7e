/*
 * Process-wide singleton that shows a dialog with the loading layout over the activity from
 * Utils.getActivity. showLoading returns early when there is no activity or the dialog is already
 * showing, rebuilds the dialog when the activity has changed, and otherwise reuses it;
 * dismissLoading hides whatever dialog exists.
 */
package com.mellador.unionsdk.utils;

import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;

import com.mellador.unionsdk.R;

public class LoadingDialog {

    public static LoadingDialog getInstance() {
        return LoadingDialog.InstanceHolder.INSTANCE;
    }

    /**
     * Holder class: INSTANCE is created on the first getInstance call, and class initialisation
     * makes that creation thread-safe.
     */
    private static final class InstanceHolder {
        private static final LoadingDialog INSTANCE = new LoadingDialog();
    }

    private LoadingDialog() {
    }

    private AlertDialog loadingDialog;

    public void showLoadingDefault() {
        showLoading(true);
    }

    public void showLoading(boolean cancelable) {
        if (Utils.getActivity() == null) {
            return;
        }
        // Prevents a second show, so a cancelable value passed while the dialog is showing is
        // ignored.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            return;
        }
        // The dialog is reused while the activity stays the same; each call sets its cancelable
        // value.
        if (loadingDialog == null || loadingDialog.getOwnerActivity() != Utils.getActivity()) {
            loadingDialog = new AlertDialog.Builder(Utils.getActivity())
                    .setView(LayoutInflater.from(Utils.getActivity()).inflate(R.layout.loading, null))
                    .setCancelable(cancelable)
                    .create();
            loadingDialog.setOwnerActivity(Utils.getActivity());
            // A transparent background leaves only the inflated layout visible.
            loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        loadingDialog.setCancelable(cancelable);
        loadingDialog.show();
    }

    public void dismissLoading() {
        // Before the first showLoading there is no dialog, so this call does nothing.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

}
