/*
 * Stand-in for the ad networks' SDKs (csj, gdt, baidu, ks, klein, mtg, sigmob, inMobi): they are ad services and are
 * not rebuilt. One plain placeholder serves for all of them: a position with an id fills, one without reports an
 * error; banner and feed are a solid view reading 广告 in the activity's content, the other types a full-screen
 * panel with a 关闭 button. A tap on the placeholder is a click; 关闭 closes it, a reward video rewarding first.
 */
package adnetwork;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdNetwork {

    public interface Listener {
        void onFill();

        void onError(String message);

        void onShow(View ad);

        void onClick();

        void onReward();

        void onClose();
    }

    public static void init(Context context, String network, String appId, String appKey) {
        Log.i("AdNetwork", "started " + network + " app " + appId);
    }

    /**
     * Loads and shows one ad. adType is BANNER, FEED, INTERSTITIAL, REWARD_VIDEO or SPLASH; the size is for banner
     * and feed.
     */
    public static void show(String network, String adType, String posId, Activity activity, int width, int height,
                            Listener listener) {
        if (TextUtils.isEmpty(posId)) {
            listener.onError(network + ": no position id");
            return;
        }
        listener.onFill();
        ViewGroup content = activity.findViewById(android.R.id.content);
        boolean inline = "BANNER".equals(adType) || "FEED".equals(adType);
        FrameLayout ad = new FrameLayout(activity);
        ad.setBackgroundColor(inline ? Color.LTGRAY : Color.DKGRAY);
        ad.setOnClickListener(v -> listener.onClick());
        TextView text = new TextView(activity);
        text.setText("广告");
        text.setTextColor(inline ? Color.BLACK : Color.WHITE);
        ad.addView(text, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        if (!inline) {
            Button close = new Button(activity);
            close.setText("关闭");
            close.setOnClickListener(v -> {
                content.removeView(ad);
                if ("REWARD_VIDEO".equals(adType)) {
                    listener.onReward();
                }
                listener.onClose();
            });
            ad.addView(close, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        }
        content.addView(ad, inline ? new FrameLayout.LayoutParams(width, height,
                "BANNER".equals(adType) ? Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL : Gravity.CENTER)
                : new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        listener.onShow(ad);
    }
}
