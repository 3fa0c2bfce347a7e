/*
 * Application base that records itself as the static instance, initializes ActivityTracker, passes
 * itself to the union SDK's Utils.setContext by reflection, and finally registers an
 * ActivityLifecycleTracker for every activity. Subclasses may override initLifecycleCallbacks to
 * change which tracker is registered.
 */
package com.mellador.common;

import android.content.Context;

import androidx.multidex.MultiDexApplication;

import com.mellador.common.utils.ActivityTracker;

import java.lang.reflect.Method;

public class BaseApplication extends MultiDexApplication {
    private String className = BaseApplication.class.getName();

    public static BaseApplication getInstance() {
        return instance;
    }

    private static BaseApplication instance;

    protected ActivityLifecycleTracker lifecycleCallbacks;

    @Override
    public void onCreate() {

        instance = this;
        super.onCreate();

        ActivityTracker.init(this);

        try {
            Class<?> turMobSdkClass = Class.forName("com.mellador.unionsdk.utils.Utils");
            Method setContextMethod = turMobSdkClass.getMethod("setContext", new Class[]{Context.class});
            // If the union SDK class is absent, the exception is printed and startup continues.
            setContextMethod.invoke(null, this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        initLifecycleCallbacks();
    }

    protected void initLifecycleCallbacks() {
        lifecycleCallbacks = new ActivityLifecycleTracker(this);
        registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }

}
