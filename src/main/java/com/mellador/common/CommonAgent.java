/*
 * Manual lifecycle forwarding for apps that do not register the tracker through BaseApplication:
 * activities call these methods, which pass each event to one lazily created
 * ActivityLifecycleTracker. onCreate must come first, since onResume, onPause and onDestroy are
 * ignored until the tracker exists.
 */
package com.mellador.common;

import android.app.Activity;
import android.content.Context;

import com.mellador.common.utils.ActivityTracker;

import java.lang.reflect.Method;

public class CommonAgent {

    private ActivityLifecycleTracker lifecycleTracker;

    private CommonAgent() {
    }

    public static CommonAgent getInstance() {
        return CommonAgent.InstanceHolder.INSTANCE;
    }

    public void onCreate(Activity activity) {
        if (lifecycleTracker == null) {
            // ActivityTracker and the union SDK context are set up only when no context exists
            // yet, for example when BaseApplication has not run. A missing union SDK class is only
            // printed.
            if (ActivityTracker.getContext() == null) {
                ActivityTracker.init(activity);
                try {
                    Class<?> turMobSdkClass = Class.forName("com.mellador.unionsdk.utils.Utils");
                    Method setContextMethod = turMobSdkClass.getMethod("setContext", new Class[]{Context.class});
                    setContextMethod.invoke(null, activity);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            lifecycleTracker = new ActivityLifecycleTracker(activity);
        }
        // No saved state is available here, so null is passed.
        lifecycleTracker.onActivityCreated(activity, null);
    }

    public void onResume(Activity activity) {
        if (lifecycleTracker != null) {
            lifecycleTracker.onActivityResumed(activity);
        }
    }

    public void onPause(Activity activity) {
        if (lifecycleTracker != null) {
            lifecycleTracker.onActivityPaused(activity);
        }
    }

    public void onDestroy(Activity activity) {
        if (lifecycleTracker != null) {
            lifecycleTracker.onActivityDestroyed(activity);
        }
    }

    private static final class InstanceHolder {
        static final CommonAgent INSTANCE = new CommonAgent();
    }

}
