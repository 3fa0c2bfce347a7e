/*
 * The host's part: a short game activity, as a game would write it, that starts the SDK's ads and
 * stats and logs every callback it gets.
 */
package com.mellador.jymnq;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.mellador.common.CommonSdk;
import com.mellador.common.callback.CommonSdkCallback;
import com.mellador.common.utils.ActivityTracker;
import com.mellador.unionsdk.UnionSdkUtils;
import com.mellador.unionsdk.i.UnionAdCallback;
import com.mellador.unionsdk.utils.Utils;

/**
 * Sets up a one-view screen, hands itself to the union SDK's Utils, and calls init with the
 * UnionConfig.json asset's text, then initStat and initAdv. It then registers one ad callback and
 * one auth callback. Every callback method only passes its own name to log, so the order of SDK
 * events can be read from the output.
 */
public class GameActivity extends Activity {
    private static final String TAG = "Game";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView board = new TextView(this);
        board.setText("游戏");
        setContentView(board);

        // LaunchRun later looks for the ad's close button in the content view of
        // Utils.getActivity().
        Utils.setActivity(this);
        try {
            // readFromInputStream reads the asset as UTF-8 and closes it; if opening, reading or
            // init throws, the exception is only logged and the stats and ads calls below still
            // run.
            UnionSdkUtils.init(ActivityTracker.readFromInputStream(getAssets().open("UnionConfig.json")));
        } catch (Exception e) {
            Log.e(TAG, "UnionConfig.json", e);
        }
        UnionSdkUtils.initStat();
        UnionSdkUtils.initAdv();
        UnionSdkUtils.getInstance().registerCallback(new UnionAdCallback() {
            public void onRewardVideoComplete() { log("onRewardVideoComplete"); }
            public void onRewardVideoClose() { log("onRewardVideoClose"); }
            public void onRewardVideoFail() { log("onRewardVideoFail"); }
            public void onInterstitialShow() { log("onInterstitialShow"); }
            public void onInterstitialClose() { log("onInterstitialClose"); }
            public void onInterstitialShowFail() { log("onInterstitialShowFail"); }
            public void onSplashClose() { log("onSplashClose"); }
            public void onSplashShow() { log("onSplashShow"); }
            public void onFeedRenderFail() { log("onFeedRenderFail"); }
            public void onFeedRenderSuccess() { log("onFeedRenderSuccess"); }
            public void onRewardVideoShow() { log("onRewardVideoShow"); }
            public void onBannerShow() { log("onBannerShow"); }
            public void onBannerRemoved() { log("onBannerRemoved"); }
        });
        CommonSdk.getInstance().registerCommonCallback(new CommonSdkCallback() {
            public void onAuthSuccess() { log("onAuthSuccess"); }
            public void onAuthCancel() { log("onAuthCancel"); }
        });
    }

    /**
     * The println puts each callback in plain console output next to LaunchRun's own lines, as
     * well as in logcat.
     */
    private static void log(String callback) {
        Log.i(TAG, callback);
        System.out.println("game callback: " + callback);
    }
}
