/*
 * Static holder of the current Activity, Context and engine type, plus delivery of SDK callbacks
 * by name. invokeCallback logs the name, then calls the matching method on a registered
 * UnionAdCallback; with none registered it forwards the name to the game engine, to Unity through
 * UnitySendMessage or to Cocos by evaluating script on the GL thread. The engine type comes from
 * setEngineType or from the reflective probes in findAct, which tries Unity before Cocos and
 * caches the result in activity.
 */
package com.mellador.unionsdk.utils;

import android.app.Activity;
import android.content.Context;

import com.mellador.unionsdk.UnionSdkUtils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Utils {

    public static Activity activity;
    private static Context context;

    public static void setActivity(Activity activity) {
        Utils.activity = activity;
    }

    public static void setContext(Context context) {
        Utils.context = context;
    }

    public static Activity getActivity() {
        return activity;
    }

    public static void clearActivity() {
        Utils.activity = null;
    }

    public static Context getContext() {
        return context;
    }

    public static void invokeCallback(String name, Object... args) {
        Logger.logError("callback", name);
        if (UnionSdkUtils.getInstance().getUnionAdCallback() != null) {
            try {
                Class<?> adCallbackClass = Class.forName("com.mellador.unionsdk.i.UnionAdCallback");
                // Looks up a parameterless method only; lookup and invocation errors are
                // swallowed, so a misspelled name does nothing.
                Method method = adCallbackClass.getMethod(name);
                method.invoke(UnionSdkUtils.getInstance().getUnionAdCallback(), args);
            } catch (Exception ignored) {
            }
        } else {
            // When engineType was never set or discovered, neither branch runs and the callback is
            // dropped.
            if (engineType == EngineType.Unity) {
                // Example: name onSplashShow is sent to object unionSdkCallback, method
                // onSplashShow, with an empty message.
                sendUnityMessage("unionSdkCallback", name, "");
            } else if (engineType == EngineType.CocosCreator) {
                // Example: onSplashShow becomes the script unionSdkCallback.onSplashShow().
                runCocosScript("unionSdkCallback." + name + "()");
            }
        }
    }

    public static Activity findAct() {
        // Once activity is non-null, later calls return it without probing.
        if (activity == null) {
            activity = findUnityActivity();
        }
        if (activity == null) {
            activity = findCocosActivity();
        }
        return activity;
    }
    private static EngineType engineType;

    public static void setEngineType(EngineType engineType) {
        Utils.engineType = engineType;
    }

    private static Activity findCocosActivity() {
        Activity act = null;
        try {
            Class<?> aClass = Class.forName("org.cocos2dx.lib.Cocos2dxActivity");
            Field field = aClass.getDeclaredField("sContext");
            field.setAccessible(true);
            // The field is static, so the Class argument is ignored; a value that is not an
            // Activity throws and is caught below.
            act = (Activity) field.get(aClass);
            engineType = EngineType.CocosCreator;
        } catch (Throwable ignore) {
        }
        return act;
    }

    private static Activity findUnityActivity() {
        Activity act = null;
        try {
            Class<?> aClass = Class.forName("com.unity3d.player.UnityPlayer");
            Field field = aClass.getDeclaredField("currentActivity");
            act = (Activity) field.get(aClass);
            // Set even when currentActivity holds null, so findAct can leave Unity as the engine
            // type while still going on to the Cocos probe.
            engineType = EngineType.Unity;
        } catch (Throwable ignore) {
        }
        return act;
    }

    private static boolean sendUnityMessage(String target, String methodName, String msg) {
        if (activity == null) {
            // The probe runs only when no activity is cached; with one cached, the message goes
            // straight to UnitySendMessage.
            if (findUnityActivity() == null) {
                return false;
            }
        }
        try {
            Class<?> aClass = Class.forName("com.unity3d.player.UnityPlayer");
            Method method = aClass.getMethod("UnitySendMessage", String.class, String.class, String.class);
            // Static method, so the receiver argument is ignored; true is returned only when this
            // call completes.
            method.invoke(aClass, target, methodName, msg);
            return true;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            return false;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            return false;
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            return false;
        } catch (Throwable ignored) {}
        return false;
    }

    private static void runCocosScript(String msg) {
        if (activity == null) {
            if (findCocosActivity() == null) {
                return;
            }
        }
        try {
            Class<?> contextClass = Class.forName("org.cocos2dx.lib.Cocos2dxActivity");
            Field field = contextClass.getDeclaredField("sContext");
            field.setAccessible(true);
            // sContext is read again on each call and used as the receiver for runOnGLThread.
            final Object context = field.get(contextClass);
            Class<?> clazz = Class.forName("org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge");
            final Method method = clazz.getMethod("evalString", String.class);
            final Method glMethod = contextClass.getDeclaredMethod("runOnGLThread", Runnable.class);
            glMethod.invoke(context, new Runnable() {
                @Override
                public void run() {
                    try {
                        // Runs later on the GL thread; a script error here is printed, not
                        // returned to the caller.
                        method.invoke(null, msg);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public enum EngineType {
        Unity,
        CocosCreator
    }
}
