/*
 * Hosts one of five SDK dialogs in its own activity. Static factory methods build an Intent whose
 * string extra names a DialogState, and onCreate reads that name back and hands off to
 * RealNameManager, to LoadingDialog, or to a network alert built here. The network alert registers
 * networkListener with NetworkMonitor. Reconnection, or a retry while connected, dismisses the
 * alert and finishes the activity, and onDestroy unregisters the listener. The retry button and
 * dismissDialog flip the dialog's mShowing field by reflection, so the alert stays up while the
 * network is still down.
 */
package com.mellador.common.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mellador.common.PrivacyDialogManager;
import com.mellador.common.R;
import com.mellador.common.RealNameManager;
import com.mellador.common.utils.ActivityTracker;
import com.mellador.common.utils.LoadingDialog;
import com.mellador.common.utils.NetworkMonitor;
import com.mellador.common.utils.NetworkObserver;

import java.lang.reflect.Field;

public class AuthDialogActivity extends BaseActivity {
    /**
     * Built only in the networkAlert state and null otherwise, so dismissDialog and
     * clearShowingFlag return early for every other type.
     */
    private AlertDialog dialog;
    private static final String DIALOG_TYPE_KEY_NAME = "DIALOG_TYPE_KEY";
    private static final String DIALOG_TEXT_KEY_NAME = "DIALOG_TEXT_KEY";
    private static final String AUTH_INIT_SDK_KEY_NAME = "AUTH_INIT_SDK_KEY";
    private static final String TIPS_DLG_TYPE_KEY_NAME = "TIPS_DLG_TYPE_AUTH";
    /**
     * Null until onCreate reads the type extra; other code reads it through getDialogType.
     */
    private DialogState dialogType;
    
    /**
     * The type is stored as the enum constant's name, so DialogState.valueOf in onCreate must see
     * exactly that text. initSdk is later passed to showAuthDialog, and onCreate reads it with a
     * default of true if it is absent.
     */
    public static Intent createAuthIntent(final Context cxt,final boolean initSdk) {
        Intent intent = new Intent(cxt, AuthDialogActivity.class);
        intent.putExtra(DIALOG_TYPE_KEY_NAME, DialogState.auth.name());
        intent.putExtra(AUTH_INIT_SDK_KEY_NAME, initSdk);
        return intent;
    }
    /**
     * onCreate reads tipsType back with a default of 1 when the extra is missing. The text is
     * passed on as given, null included.
     */
    public static Intent createTipsIntent(final Context cxt,final String text,final int tipsType) {
        Intent intent = new Intent(cxt, AuthDialogActivity.class);
        intent.putExtra(DIALOG_TYPE_KEY_NAME, DialogState.tips.name());
        intent.putExtra(DIALOG_TEXT_KEY_NAME, text);
        intent.putExtra(TIPS_DLG_TYPE_KEY_NAME,tipsType);
        return intent;
    }
    public static Intent createForbiddenIntent(final Context cxt) {
        Intent intent = new Intent(cxt, AuthDialogActivity.class);
        intent.putExtra(DIALOG_TYPE_KEY_NAME, DialogState.forbidden.name());
        return intent;
    }
    public static Intent createNetworkAlertIntent(final Context cxt) {
        Intent intent = new Intent(cxt, AuthDialogActivity.class);
        intent.putExtra(DIALOG_TYPE_KEY_NAME, DialogState.networkAlert.name());
        return intent;
    }
    public static Intent createLoadingIntent(final Context cxt) {
        Intent intent = new Intent(cxt, AuthDialogActivity.class);
        intent.putExtra(DIALOG_TYPE_KEY_NAME, DialogState.loading.name());
        return intent;
    }
    public DialogState getDialogType() {
        return dialogType;
    }
    /**
     * The constant names are the values written into the Intent extra, so renaming one changes
     * both what the factories write and what onCreate accepts.
     */
    public enum DialogState{
        auth,
        tips,
        forbidden,
        networkAlert,
        loading
    }
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_dlg_activity);
        if(getIntent() == null)return;
        if(getIntent().hasExtra(DIALOG_TYPE_KEY_NAME)){
            // valueOf throws IllegalArgumentException for any string that is not a constant name,
            // and this call sits outside the try blocks below.
            dialogType = DialogState.valueOf(getIntent().getStringExtra(DIALOG_TYPE_KEY_NAME));
        }
        switch (dialogType){
            case auth:
                try{
                    // Each manager call gets this activity as its host. An exception is only
                    // printed, and the activity stays open.
                    RealNameManager.getInstance().showAuthDialog(this,getIntent().getBooleanExtra(AUTH_INIT_SDK_KEY_NAME,true));
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
            case tips:
                try{
                    RealNameManager.getInstance().showLimitTips(this,getIntent().getStringExtra(DIALOG_TEXT_KEY_NAME),getIntent().getIntExtra(TIPS_DLG_TYPE_KEY_NAME,1));
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
            case forbidden:
                try{
                    RealNameManager.getInstance().showPlayTimeLimitDialog(this,true,false);
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
            case networkAlert:
                try{
                    NetworkMonitor.getInstance().addListener(this, networkListener);
                    if(dialog == null) {
                        // The alert cannot be cancelled by back or by an outside touch, so it
                        // closes only through the retry button while connected or through the
                        // listener's onConnected.
                        dialog = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert)
                                .setMessage("网络异常，为了保证更好的游戏体验，建议您尽快恢复网络").setTitle("无法访问网络").setCancelable(false)
                                .setNegativeButton("重试", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Clearing mShowing first makes the automatic dismiss
                                        // after a button click do nothing, so the alert stays
                                        // visible when the connectivity check below fails.
                                        clearShowingFlag();
                                        if (NetworkMonitor.getInstance().isNetworkConnected(AuthDialogActivity.this)) {
                                            // dismissDialog sets mShowing back to true so that
                                            // this dismiss is not skipped.
                                            dismissDialog();
                                            finish();
                                        }
                                    }
                                }).create();
                        dialog.setCanceledOnTouchOutside(false);
                    }
                    dialog.show();
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
            case loading:
                // No listener or alert is created in this state; LoadingDialog gets false and this
                // activity.
                LoadingDialog.getInstance().show(false, this);
                break;
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    private void dismissDialog(){
        if(dialog == null) return;
        try{
            // The field is looked up on the direct superclass of the dialog's runtime class. If
            // the lookup or the set fails, the exception is ignored and dismiss() still runs.
            Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing" );
            field.setAccessible(true);
            // 将mShowing变量设为true，表示对话框已显示
            field.set(dialog, true);
        }catch (Exception e){}
        dialog.dismiss();
    }
    private void clearShowingFlag(){
        if(dialog == null) return;
        try{
            Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing" );
            field.setAccessible(true);
            // 将mShowing变量设为false，点击按钮后对话框不会自动关闭
            field.set(dialog, false);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Runs for every dialog type, including the types that never registered the listener.
            // Any exception is swallowed.
            NetworkMonitor.getInstance().removeListener(this, networkListener);
        }catch (Exception e){}
    }

    /**
     * Created with the instance, so it already exists when onCreate registers it, and onDestroy
     * removes this same object.
     */
    private NetworkObserver.NetworkListener networkListener = new NetworkObserver.NetworkListener() {
        @Override
        public void onConnected() {
            dismissDialog();
            finish();
            // PrivacyDialogManager is told only when ActivityTracker reports a current activity.
            // The alert is dismissed and finish is requested either way.
            if(ActivityTracker.getCurrentActivity() != null) {
                PrivacyDialogManager.getInstance().onNetworkRestored();
            }
        }

        @Override
        public void onDisconnected() {

        }
    };
}
