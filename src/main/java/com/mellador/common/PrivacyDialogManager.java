/*
 * Drives a single-instance start flow: start checks the network, loadConfig fetches config, then
 * the privacy screen, permissions and real-name check follow as each screen calls back. Steps run
 * as Runnables posted to one main-looper handler, while start and reset change fields directly.
 * reset clears started, waitingNetwork and config so the next start runs the flow again.
 */
package com.mellador.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.mellador.common.activity.AuthDialogActivity;
import com.mellador.common.activity.PrivacyActivity;
import com.mellador.common.activity.RequestActivity;
import com.mellador.common.bean.OtherConfig;
import com.mellador.common.callback.ConfigListener;
import com.mellador.common.utils.ActivityTracker;
import com.mellador.common.utils.ConfigManager;
import com.mellador.common.utils.LogUtils;
import com.mellador.common.utils.NetworkMonitor;

/**
 * Runs the SDK start flow on the main thread: network check (alert until connected), remote
 * config, privacy consent, permissions, then the real-name check. Each screen reports back here
 * to go on.
 */
public class PrivacyDialogManager {

    /**
     * Bound to the main looper, so every posted step runs on the UI thread in posting order,
     * whatever thread calls in.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set on the first start and cleared only by reset, so later game activities don't restart the
     * flow.
     */
    private boolean started;
    /**
     * True from showing the network alert until the first onNetworkRestored handled after it.
     */
    private boolean waitingNetwork;
    /**
     * Kept for checkRealName; null means the flow's config step has not run since the last reset.
     */
    private OtherConfig config;

    public static PrivacyDialogManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private PrivacyDialogManager() {
    }

    public Handler getHandler() {
        return handler;
    }

    /**
     * Starts the flow for the game's first activity; later calls do nothing until reset().
     */
    public void start(final Activity activity) {
        if (started) {
            return;
        }
        started = true;
        // Posting lets the activity's own creation finish before the check may start another
        // activity.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (NetworkMonitor.getInstance().isNetworkConnected(activity)) {
                    loadConfig();
                } else {
                    LogUtils.d("start flow: waiting for the network");
                    waitingNetwork = true;
                    // The alert is started from the activity given to start; the flow goes on only
                    // through onNetworkRestored.
                    activity.startActivity(AuthDialogActivity.createNetworkAlertIntent(activity));
                }
            }
        });
    }

    public void onNetworkRestored() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // the listener may report the same reconnection more than once
                if (waitingNetwork) {
                    // Cleared before loadConfig so repeated reports, or ones arriving when no
                    // alert was shown, load config at most once.
                    waitingNetwork = false;
                    loadConfig();
                }
            }
        });
    }

    private void loadConfig() {
        ConfigManager.getInstance().init(new ConfigListener() {
            @Override
            public void onConfigLoaded(final OtherConfig loaded) {
                // Posting returns to the main thread whatever thread ConfigManager calls back on.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        LogUtils.d("start flow: config loaded, privacyOpen " + loaded.privacyOpen);
                        config = loaded;
                        CommonSdk.getInstance().setConfig(loaded);
                        // Example: privacyOpen 1 with consent not yet accepted opens
                        // PrivacyActivity; privacyOpen 0, or consent already accepted, goes
                        // straight to permissions.
                        if (loaded.privacyOpen == 1 && !CommonSdk.isPrivacyAccept()) {
                            show(loaded.privacyLink, loaded.termsLink);
                        } else {
                            onPrivacyAgreed();
                        }
                    }
                });
            }
        });
    }

    public void show(String privacyUrl, String termsUrl) {
        // getTopActivity skips finishing activities; with none live, nothing opens and the flow
        // stops here.
        Activity top = ActivityTracker.getTopActivity();
        if (top != null) {
            Intent intent = new Intent(top, PrivacyActivity.class);
            intent.putExtra(PrivacyActivity.PRIVACY_LINK_KEY_NAME, privacyUrl);
            intent.putExtra(PrivacyActivity.TERMS_LINK_KEY_NAME, termsUrl);
            top.startActivity(intent);
        }
    }

    public void onPrivacyAgreed() {
        Activity top = ActivityTracker.getTopActivity();
        if (top != null) {
            // As in show, no live activity means the flow ends without a permission screen.
            top.startActivity(new Intent(top, RequestActivity.class));
        }
    }

    public void onPermissionsGranted() {
        checkRealName();
    }

    /**
     * Denial leads to the same real-name check as granting, so permissions never stop the flow.
     */
    public void onPermissionsDenied() {
        checkRealName();
    }

    private void checkRealName() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // config is null when the steps were reached outside the flow (CommonSdk.showPrivacy)
                if (config != null && ConfigManager.getInstance().isRealNameRequired()) {
                    // apiAuth 1 turns on the auth API and skipAuth 1 the not-auth button; any
                    // other value turns each off.
                    RealNameManager.getInstance().setUseAuthApi(config.apiAuth == 1);
                    RealNameManager.getInstance().setShowNotAuthButton(config.skipAuth == 1);
                    RealNameManager.getInstance().checkNeedAuth();
                }
            }
        });
    }

    /**
     * The flow's auth dialog is up: play time stops counting.
     */
    public void showDialog() {
        RealNameManager.getInstance().resumeTimer();
    }

    /**
     * The flow's auth dialog has closed: the play timer starts.
     */
    public void dismissDialog() {
        RealNameManager.getInstance().startTimer();
    }

    public void reset() {
        // After this, the next game activity created runs the whole flow again from the network
        // check.
        started = false;
        waitingNetwork = false;
        config = null;
    }

    /**
     * Holder idiom: the JVM creates INSTANCE once, on the first getInstance call.
     */
    private static final class InstanceHolder {
        static final PrivacyDialogManager INSTANCE = new PrivacyDialogManager();
    }
}
