package com.mellador.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.mellador.common.activity.BaseActivity;
import com.mellador.common.activity.BrowserActivity;
import com.mellador.common.activity.SplashActivity;
import com.mellador.common.utils.ActivityTracker;

/**
 * Keeps ActivityTracker current. The game's own activities (not the SDK's) drive the play timer,
 * and the first one created starts the SDK start flow; when the last activity is gone for good (not
 * recreated for a configuration change) the SDK state is reset.
 */
public class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {

    /**
     * The context is the host's application or first activity; ActivityTracker already holds it.
     */
    public ActivityLifecycleTracker(Context context) {
    }

    private static boolean isGameActivity(Activity activity) {
        return !(activity instanceof SplashActivity || activity instanceof BrowserActivity || activity instanceof BaseActivity);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        ActivityTracker.add(activity);
        if (isGameActivity(activity)) {
            PrivacyDialogManager.getInstance().start(activity);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        ActivityTracker.setCurrentActivity(activity);
        if (isGameActivity(activity)) {
            RealNameManager.getInstance().startTimer();
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (isGameActivity(activity)) {
            RealNameManager.getInstance().resumeTimer();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (ActivityTracker.remove(activity) && !activity.isChangingConfigurations()) {
            CommonSdk.resetSdkState();
        }
    }
}
