/*
 * The start (not a test: README's start command runs it). Under Robolectric it starts the stub
 * server, points the SDK at it with sdk.server, boots the app from its manifest, launches
 * SplashActivity, follows it to GameActivity, lets the SDK's start flow run, answers each screen
 * as a user would and prints what comes up and the stub server's log.
 */
package com.mellador.jymnq;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.mellador.common.R;
import com.mellador.common.activity.AuthDialogActivity;
import com.mellador.common.activity.PrivacyActivity;
import com.mellador.common.activity.RequestActivity;
import com.mellador.common.activity.SplashActivity;
import com.mellador.unionsdk.UnionSdkUtils;
import com.mellador.unionsdk.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.File;

import server.StubServer;

/**
 * RobolectricTestRunner gives the class an Android runtime with activity lifecycles, shadows and
 * the manifest's application; main runs it through JUnitCore instead of a test build.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchRun {

    /**
     * Prints every failure's trace and exits 0 only when the run succeeded, 1 otherwise, so a
     * shell can check the launch's outcome.
     */
    public static void main(String[] args) {
        org.junit.runner.Result result = new JUnitCore().run(LaunchRun.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() throws Exception {
        // The server is given the stubs/server/data directory; its bound address is read back from
        // server.url().
        StubServer server = StubServer.start(0, new File("stubs/server/data"));
        // OkHttp.resolve reads sdk.server on every request and rewrites each url's scheme, host
        // and port to it, so path and absolute urls alike reach this server; it is set before the
        // splash screen starts.
        System.setProperty("sdk.server", server.url());
        say("stub server at " + server.url());
        try {
            // setup drives the splash through create, start and resume; what it opens next is read
            // from the application's started-activity queue, not from the activity.
            Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            Intent game = nextScreen();
            say("SplashActivity -> " + game.getComponent().getClassName() + (splash.isFinishing() ? ", splash finished" : ""));
            // GameActivity is built with the splash's intent whatever class that intent names.
            // When ActivityLifecycleTracker is registered, creating this game activity starts
            // PrivacyDialogManager's flow, which the loop below follows.
            Robolectric.buildActivity(GameActivity.class, game).setup();
            say("screen: GameActivity");
            // Each activity the app starts is built and answered in turn; the loop ends when
            // nextScreen sees nothing new within its roughly 5 s wait.
            for (Intent intent; (intent = nextScreen()) != null; ) {
                // An intent without a component, such as an implicit view intent, can't be built
                // as an activity, so it is only printed.
                if (intent.getComponent() == null) {
                    say("the app opens " + intent);
                    continue;
                }
                // asSubclass throws ClassCastException if the named class is not an Activity.
                Class<?> screen = Class.forName(intent.getComponent().getClassName());
                Activity activity = Robolectric.buildActivity(screen.asSubclass(Activity.class), intent).setup().get();
                // Runs work posted during the screen's creation before answer inspects its views.
                idle();
                answer(activity);
            }
            say("start flow done; the game shows a reward video");
            UnionSdkUtils.showRewardVideo("main_reward");
            idle();
            // findClose tries children last to first, so it returns the most recently added Button
            // in the tree.
            Button close = findClose(Utils.getActivity().findViewById(android.R.id.content));
            say("screen: GameActivity with a full-screen ad: 广告 [" + close.getText() + "]; tap " + close.getText());
            close.performClick();
            idle();
            // sendRightNow pushes the queued stats; nextScreen is then called only for its idling
            // and up to 5 s of waiting, so the requests reach the server before its log is read.
            UnionSdkUtils.sendRightNow();
            nextScreen();
            say("stub server log:");
            for (String line : server.log()) {
                say("  " + line);
            }
            say("Umeng events: " + MobclickAgent.events());
        } finally {
            // The server stops even when a step throws; sdk.server stays set for the rest of the
            // JVM.
            server.stop();
        }
    }

    /**
     * Plays the user's part for each screen by its type, clicking the buttons a person would, then
     * idles the looper so the click's posted follow-ups run before the next nextScreen call.
     */
    private static void answer(Activity activity) {
        if (activity instanceof PrivacyActivity) {
            String text = ((TextView) activity.findViewById(R.id.msg)).getText().toString();
            say("screen: PrivacyActivity: " + text.substring(0, 25) + "… [同意] [取消]; tap 同意");
            activity.findViewById(R.id.union_btn_sure).performClick();
        } else if (activity instanceof RequestActivity) {
            // The permissions are read from the shadow's last requestPermissions call, so the
            // answer follows whatever RequestActivity asked for.
            String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
            say("screen: RequestActivity asks " + String.join(", ", asked) + "; allow all");
            // Granting at application level as well keeps later checkSelfPermission calls in line
            // with the result delivered below.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
            int[] granted = new int[asked.length];
            java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
            // Calling onRequestPermissionsResult directly takes the place of the system's reply,
            // with every entry PERMISSION_GRANTED.
            activity.onRequestPermissionsResult(1024, asked, granted);
        } else if (activity instanceof AuthDialogActivity) {
            // The activity shows its screen as a Dialog, so views are looked up in the latest
            // dialog, and its DialogState picks which form to fill.
            Dialog dialog = ShadowDialog.getLatestDialog();
            AuthDialogActivity.DialogState state = ((AuthDialogActivity) activity).getDialogType();
            if (state == AuthDialogActivity.DialogState.tips) {
                say("screen: AuthDialogActivity (real-name tips): " + text(dialog, R.id.tv_tips) + " [确定]; tap 确定");
                dialog.findViewById(R.id.btn_sure).performClick();
            } else if (state == AuthDialogActivity.DialogState.auth) {
                say("screen: AuthDialogActivity (real-name dialog): " + text(dialog, R.id.tv_description).substring(0, 20)
                        + "… [姓名] [身份证号] [提交]; enter 张三 / 11010519491231002X, tap 提交");
                ((EditText) dialog.findViewById(R.id.et_name)).setText("张三");
                ((EditText) dialog.findViewById(R.id.et_id)).setText("11010519491231002X");
                dialog.findViewById(R.id.btn_submit).performClick();
            } else if (state == AuthDialogActivity.DialogState.networkAlert) {
                AlertDialog alert = (AlertDialog) dialog;
                say("screen: AuthDialogActivity (network alert): 无法访问网络 [重试]; tap 重试 while offline");
                // The device is still offline here; isShowing is printed to show whether the alert
                // stayed up after the retry.
                alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
                say("  alert still up: " + alert.isShowing() + "; the network comes back");
                // goOnline notifies every registered NetworkCallback;
                // PrivacyDialogManager.onNetworkRestored, when reached, resumes the flow only
                // while it is waiting for the network.
                goOnline();
            } else {
                say("screen: AuthDialogActivity (" + state + ")");
            }
        } else {
            say("screen: " + activity.getClass().getSimpleName());
        }
        idle();
    }

    /** The device's network becomes validated, and the registered network callbacks hear of it. */
    private static void goOnline() {
        ConnectivityManager manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        Network network = manager.getActiveNetwork();
        shadowOf(manager).setNetworkCapabilities(network, capabilities);
        // Each callback is called directly on this thread with the new internet and validated
        // capabilities.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(manager).getNetworkCallbacks()) {
            callback.onCapabilitiesChanged(network, capabilities);
        }
    }

    /**
     * Depth-first search returning the first Button found, children taken last to first so
     * later-added views win; null when the tree holds none.
     */
    private static Button findClose(View view) {
        if (view instanceof Button) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                Button button = findClose(((ViewGroup) view).getChildAt(i));
                if (button != null) {
                    return button;
                }
            }
        }
        return null;
    }

    /**
     * Throws ClassCastException if the view is not a TextView and NullPointerException if the
     * dialog has no such id.
     */
    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** The next screen that the app opens, waiting up to 5 s for the SDK's requests; null when none comes. */
    private static Intent nextScreen() throws InterruptedException {
        // 250 rounds of idle plus a 20 ms sleep give about 5 s; the sleep lets background threads
        // finish replies that then post the next screen.
        for (int i = 0; i < 250; i++) {
            idle();
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent != null) {
                return intent;
            }
            Thread.sleep(20);
        }
        return null;
    }

    /**
     * Runs the main looper's due tasks, which is where PrivacyDialogManager's posted steps execute
     * during the run.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void say(String line) {
        System.out.println(line);
    }
}
