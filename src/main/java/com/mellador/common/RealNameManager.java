/*
 * Enforces real-name authentication and play-time rules for minors through one process-wide
 * instance. That instance owns a background HandlerThread, and a repeating play timer on it adds
 * whole seconds to a total counter and a per-day counter in SpUtils preferences. Each timer tick
 * also sends a message that runs the curfew check, but only once the user is authenticated. The
 * check works out minor status from the stored ID data and the current date, then reads a holiday
 * JSON to decide whether this hour is allowed. Dialog methods collect a name and ID number, then
 * either send a signed form request or store the result locally, and then recheck age. startTimer
 * and resumeTimer drive the timer through shared flags, and release quits the worker thread and
 * drops the instance.
 */
package com.mellador.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.HandlerThread;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.mellador.common.activity.AuthDialogActivity;
import com.mellador.common.bean.AuthResponse;
import com.mellador.common.bean.RemoteDate;
import com.mellador.common.utils.ActivityTracker;
import com.mellador.common.utils.CommonHandler;
import com.mellador.common.utils.CryptoUtils;
import com.mellador.common.utils.DateInfoUtils;
import com.mellador.common.utils.LoadingDialog;
import com.mellador.common.utils.SpUtils;
import com.mellador.common.utils.StatEvents;
import com.mellador.httplib.okhttp.FailResponse;
import com.mellador.httplib.okhttp.OkHttp;
import com.mellador.httplib.okhttp.RequestParams;
import com.mellador.httplib.okhttp.Result;
import com.mellador.httplib.okhttp.SuccessResponse;
import com.mellador.httplib.okhttp.builder.PostFormBuilder;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Holds the worker handler, the timer, three dialogs and three behaviour flags. All of them are
 * shared by every caller through getInstance.
 */
public class RealNameManager {
    /**
     * Marked volatile for the double-checked locking in getInstance. release sets it back to null,
     * so the next getInstance builds a new manager with a new worker thread.
     */
    private static volatile RealNameManager instance;
    /**
     * When true, checkCurfew takes the device clock instead of DateInfoUtils.getServerTime().
     */
    private boolean useLocalTime = false;
    /**
     * Chooses, on submit, between sending a signed server request (true) and storing the entered
     * data locally straight away (false).
     */
    private boolean useAuthApi = false;
    /**
     * When true, showAuthDialog makes the not-auth button and its spacer visible. Otherwise they
     * keep the visibility set in the layout.
     */
    private boolean showNotAuthButton = false;


    /**
     * Runs on the worker thread after resumeTimer posts it. It acts only while playTimer is still
     * flagged as posted. startTimer clears that flag, so a queued copy of this task does nothing
     * if startTimer ran in between. When it does act, it marks the timer paused and removes the
     * pending tick, which ends the repeating chain.
     */
    private Runnable pauseTimerTask = new Runnable() {
        @Override
        public void run() {
            if (playTimer != null && playTimer.isPosted()) {
                playTimer.setPaused(true);
                workHandler.removeCallbacks(playTimer);
            }
        }
    };

    /**
     * Created in the constructor together with the handler. It is set to null by release.
     */
    private PlayTimer playTimer;

    /**
     * The paused flag starts as true, so the first startTimer call schedules the timer. The posted
     * flag means a pause request from resumeTimer is still waiting in the queue.
     */
    private class PlayTimer implements Runnable {

        private boolean paused = true;
        private boolean posted = false;

        public void setPosted(boolean posted) {
            this.posted = posted;
        }

        public boolean isPaused() {
            return paused;
        }

        public void setPaused(boolean paused) {
            this.paused = paused;
        }

        public boolean isPosted() {
            return posted;
        }

        /**
         * When paused, the method neither counts time nor reposts itself, so the chain stops here
         * until startTimer schedules it again.
         */
        @Override
        public void run() {
            if (!paused) {
                // Adds the interval in whole seconds with integer division. With 10000 ms, a
                // stored total of 120 becomes 130.
                long count_time = SpUtils.getLong("COUNT_TIME_TOTAL", 0L);
                SpUtils.put("COUNT_TIME_TOTAL", count_time + timerIntervalMs / 1000);
                logMessage(count_time + timerIntervalMs / 1000 + "==累计游戏时间");

                // Uses DateInfoUtils' date string first. If that is empty, it formats the device
                // time in the same "yyyy-MM-dd HH:mm:ss" layout, so splitting on the space still
                // gives the date part.
                String now_time = DateInfoUtils.getIdentityDate();
                if (TextUtils.isEmpty(now_time)) {
                    DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Calendar cal = Calendar.getInstance();
                    cal.setTimeInMillis(System.currentTimeMillis());
                    now_time = dateFormat.format(cal.getTime());
                }

                // getDailyPlayTime returns 0 when the stored day is not today, so the daily
                // counter starts over each day. The value is saved as "<today>_<seconds>". For
                // example, today's 120 becomes today's 130.
                long dailyPlayTime = getDailyPlayTime(now_time);
                String today = now_time.split(" ")[0];
                dailyPlayTime += timerIntervalMs / 1000;
                SpUtils.put("COUNT_TIME_DAILY", today + "_" + dailyPlayTime);
                logMessage(dailyPlayTime + "===今日累计时间");

                // Each counted tick sends MSG_TICK, so checkCurfew runs once per interval while
                // the timer runs. The timer then schedules its own next run.
                Message msg = Message.obtain();
                msg.what = MSG_TICK;
                workHandler.sendMessage(msg);

                workHandler.postDelayed(this, timerIntervalMs);
            }
        }
    }

    /**
     * The message code shared by PlayTimer, startTimer and the handler in the constructor.
     */
    private static final int MSG_TICK = 1000;

    /**
     * Returns the worker handler. After release this is null.
     */
    public CommonHandler getHandler() {
        return workHandler;
    }

    private CommonHandler workHandler;


    /**
     * The tick period. It is used both as the post delay and as the number of seconds added per
     * tick (10).
     */
    private long timerIntervalMs = 10 * 1000;

    /**
     * In seconds: 60*60 = 3600.
     */
    private long tipIntervalSec = 60 * 60;
    /**
     * In seconds: 90*60 = 5400 and 180*60 = 10800.
     */
    private long warnThresholdSec = 90 * 60;
    private long maxPlaySec = 180 * 60;

    /**
     * The limit dialog. While it is showing, showAuthDialog and showPlayTimeLimitDialog do
     * nothing.
     */
    private AlertDialog limitDialog;

    /**
     * The exit dialog. While it is showing, startTimer refuses to start counting.
     */
    private AlertDialog exitDialog;

    /**
     * The auth form dialog. While it is showing, startTimer also refuses to start. Submit and
     * cancel dismiss it.
     */
    private AlertDialog authDialog;

    /**
     * Double-checked locking. The class lock is taken only while no instance exists.
     */
    public static RealNameManager getInstance() {
        if (instance == null) {
            synchronized (RealNameManager.class) {
                if (instance == null) {
                    instance = new RealNameManager();
                }
            }
        }
        return instance;
    }

    /**
     * Starts a HandlerThread named "CommonUtils" and binds the handler to its looper. Timer ticks,
     * checkCurfew and requestAuth therefore run off the main thread.
     */
    private RealNameManager() {
        if (workHandler == null) {
            HandlerThread handlerThread = new HandlerThread("CommonUtils");
            handlerThread.start();
            workHandler = new CommonHandler(handlerThread.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    // Only authenticated users are checked. Ticks before authentication still add
                    // to the counters but never lead to the forbidden screen.
                    if (msg.what == MSG_TICK) {
                        if (SpUtils.getBoolean("REAL_NAME_AUTH", false)) {
                            checkCurfew();
                        }
                    }
                }
            };

            playTimer = new PlayTimer();
        }

    }

    /**
     * 是否使用本地时间
     */
    public void setUseLocalTime(boolean localTime) {
        useLocalTime = localTime;
    }

    /**
     * 是否使用实名认证接口
     */
    public void setUseAuthApi(boolean useApi) {
        useAuthApi = useApi;
    }

    /**
     * 是否显示暂不认证
     */
    public void setShowNotAuthButton(boolean show) {
        showNotAuthButton = show;
    }

    /**
     * 检查是否需要实名认证
     *
     * @return true需要，false不需要
     */
    public boolean checkNeedAuth() {
        if (SpUtils.getBoolean("FIRST_ENTER_TIPS", true)) {
            openAuthActivity("", 1);
            return true;
        } else {
            if (!SpUtils.getBoolean("REAL_NAME_AUTH", false)) {
                openAuthDialog(true);
                return true;
            } else {
                return false;
            }
        }
    }


    /**
     * Builds a POST form with name, id_card, a timestamp in seconds and a 32-character nonce made
     * from a random UUID with its dashes removed. The signature is computed over these four
     * parameters before "sign" itself is added. The request then runs through OkHttp and reports
     * back to result.
     */
    private void requestAuth(String userName, String identity, Result<AuthResponse.Result> result) {
        RequestParams.Builder builder = new RequestParams.Builder(RequestParams.RequestType.POST)
                .url("")
                .addParams("name", userName)
                .addParams("id_card", identity)
                .addParams("timestamp", (int) (System.currentTimeMillis() / 1000) + "")
                .addParams("nonce", UUID.randomUUID().toString().replace("-", ""));
        PostFormBuilder postFormBuilder = builder.getPostFormBuilder();
        String sign = signParams(postFormBuilder);
        builder.addParams("sign", sign);
        OkHttp.getInstance().executePost(builder.build(), result);
    }

    /**
     * Any exception while hiding the keyboard is printed and swallowed, so the submit flow goes
     * on.
     */
    private void hideKeyboard(Activity activity, EditText editText) {
        try {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Decides whether the current user must be blocked now. It returns early for adults and for
     * minors inside the allowed hour. Every other case opens the forbidden screen.
     */
    private void checkCurfew() {
        Long serverTime = DateInfoUtils.getServerTime();
        if (useLocalTime) {
            serverTime = System.currentTimeMillis();
        }
        boolean minor;
        // With a positive time, minor status is computed again from the stored ID, and isUnderage
        // caches it. With no usable time, the cached USER_NONAGE_STATUS is used.
        if (serverTime > 0) {
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(serverTime);
            minor = isUnderage(dateFormat.format(cal.getTime()));
        } else {
            minor = SpUtils.getBoolean("USER_NONAGE_STATUS", false);
        }
        if (minor) {
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Calendar cal = Calendar.getInstance();
            // Falls back to the device clock for the hour and weekday when there is no server
            // time.
            cal.setTimeInMillis(serverTime > 0 ? serverTime : System.currentTimeMillis());
            String now = dateFormat.format(cal.getTime());
            int hour = 0;
            try {
                // Takes the hour from the "HH" part of the formatted time. If parsing fails, the
                // hour stays 0, which is outside the allowed hour.
                hour = Integer.parseInt(now.split(" ")[1].split(":")[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }

            int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
            boolean holiday = false;
            boolean chineseWorkday = false;
            // The holiday JSON has two lists of "yyyy-MM-dd" dates. Dates in holidays count as
            // allowed days. Dates in special_date count as workdays and override the weekend. If
            // the JSON is empty, only the weekday decides.
            String remoteDateInfo = DateInfoUtils.getHolidayJson();
            if (!TextUtils.isEmpty(remoteDateInfo)) {
                String nowDate = now.split(" ")[0];
                RemoteDate remoteDate = new Gson().fromJson(remoteDateInfo, RemoteDate.class);

                if (remoteDate.holidays != null && remoteDate.holidays.length > 0) {
                    for (String h : remoteDate.holidays) {
                        if (nowDate.equals(h)) {
                            holiday = true;
                            break;
                        }
                    }
                }
                if (remoteDate.special_date != null && remoteDate.special_date.length > 0) {
                    for (String h : remoteDate.special_date) {
                        if (nowDate.equals(h)) {
                            chineseWorkday = true;
                            break;
                        }
                    }
                }

            }
            // A day is allowed if it is a Friday, Saturday, Sunday or listed holiday and is not a
            // listed workday. For example, a minor on a Saturday at 20:30 has hour 20 and returns
            // with no action. At 21:05 the hour is 21, so the forbidden screen opens. A Sunday
            // listed in special_date is never allowed.
            boolean curfewTime = (dayOfWeek == Calendar.SATURDAY || dayOfWeek == Calendar.SUNDAY || dayOfWeek == Calendar.FRIDAY || holiday) && !chineseWorkday;
            if (curfewTime && hour == 20) {
                return;
            }
        } else {
            // Adults are never blocked here.
            return;
        }
        // startAuthScreen ignores both arguments and always opens the forbidden screen.
        startAuthScreen(true, false);
    }

    /**
     * Reads "day_seconds" from COUNT_TIME_DAILY. The split on "_" works because the "yyyy-MM-dd"
     * part has no underscore. It returns 0 when the value is empty, does not have exactly two
     * parts, has an unparseable number, or belongs to a different day than currentTime.
     */
    private long getDailyPlayTime(String currentTime) {
        String now_day = currentTime.split(" ")[0];
        String daily_time = SpUtils.getString("COUNT_TIME_DAILY", "");
        long daily_time_long = 0;
        try {
            if (TextUtils.isEmpty(daily_time)) {
                return daily_time_long;
            }
            String[] split = daily_time.split("_");
            if (split.length != 2) {
                return daily_time_long;
            }
            String day = split[0];
            String time = split[1];
            try {
                daily_time_long = Long.parseLong(time);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!now_day.equals(day)) {
                daily_time_long = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return daily_time_long;
    }

    /**
     * Decrypts USER_IDENTIFIED with CryptoUtils. It reads the first four characters as a year and
     * the rest as a number, which it compares with a number taken from the formatted current date.
     * Full years are now year minus ID year, and one is subtracted when the current number is
     * still below the stored one. For example, a difference of 18 is an adult if the current
     * number is at least the stored one, and a minor (17) if not.
     */
    private boolean isUnderage(String nowDate) {
        String identified = SpUtils.getString("USER_IDENTIFIED", "");
        boolean underage = false;
        if (!TextUtils.isEmpty(identified)) {
            try {
                String decrypt = CryptoUtils.decrypt(identified);
                String year = decrypt.substring(0, 4);
                String day = decrypt.substring(4);
                int id_year = Integer.parseInt(year);
                int id_day = Integer.parseInt(day);

                // When nowDate is empty, or no ID is stored, underage stays false and false is
                // cached.
                if (!TextUtils.isEmpty(nowDate)) {
                    Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(nowDate);
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("");
                    String today = simpleDateFormat.format(date);
                    String nowday = today.substring(4);
                    int now_day = Integer.parseInt(nowday);
                    int now_year = Integer.parseInt(nowDate.split("-")[0]);
                    if (now_day >= id_day) {
                        if ((now_year - id_year) >= 18) {
                            underage = false;
                        } else {
                            underage = true;
                        }
                    } else {
                        if ((now_year - id_year - 1) >= 18) {
                            underage = false;
                        } else {
                            underage = true;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // a check that fails keeps the status found before
                return SpUtils.getBoolean("USER_NONAGE_STATUS", false);
            }
        }
        // Every completed check overwrites the cached status. checkCurfew relies on this cache
        // when it has no server time.
        SpUtils.put("USER_NONAGE_STATUS", underage);
        return underage;
    }

    /**
     * Counting is not started while the auth or exit dialog is showing. A paused timer is unpaused
     * and scheduled once, and removeCallbacks first makes sure only one chain exists. Setting
     * posted to false also defuses any queued pauseTimerTask, even when the second block is
     * skipped. The final message runs checkCurfew at once instead of after the first interval.
     */
    public void startTimer() {
        if (authDialog != null && authDialog.isShowing()) {
            return;
        }
        if (exitDialog != null && exitDialog.isShowing()) {
            return;
        }

        if (playTimer != null && playTimer.isPaused()) {
            playTimer.setPaused(false);
            playTimer.setPosted(false);
            workHandler.removeCallbacks(playTimer);
            workHandler.postDelayed(playTimer, timerIntervalMs);
        }

        if (playTimer != null && playTimer.isPosted()) {
            playTimer.setPosted(false);
            workHandler.removeCallbacks(pauseTimerTask);
        }

        Message message = Message.obtain();
        message.what = MSG_TICK;
        workHandler.sendMessage(message);
    }

    /**
     * Flags a pause request and queues pauseTimerTask on the worker thread. If startTimer runs
     * before the task does, the request is cancelled. Otherwise the timer stops counting.
     */
    public void resumeTimer() {
        if (playTimer != null) {
            playTimer.setPosted(true);
            workHandler.post(pauseTimerTask);
        }
    }

    /**
     * 未成年时间限制
     *
     * @param tips     提示文字
     * @param type     1、实名认证提示，2、未成年防沉迷提示
     */
    public void showLimitTips(Activity activity, String tips, int type) {
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity == null) {
                    return;
                }
                if (activity.isFinishing()) {
                    return;
                }

                View view = LayoutInflater.from(activity).inflate(R.layout.dlg_play_time_limit, null);
                TextView tvTips = view.findViewById(R.id.tv_tips);
                tvTips.setGravity(Gravity.LEFT);
                TextView dlg_title = view.findViewById(R.id.dlg_title);
                if (type == 2) {
                    dlg_title.setText("未成年人防沉迷提示");
                } else {
                    dlg_title.setText("");
                }
                // The width is 293dp in portrait and 500dp in landscape. At density 3.0 that is
                // 879 px or 1500 px. Landscape also caps the scroll area at 140dp.
                int width = Math.round(activity.getResources().getDisplayMetrics().density * 293.0f);
                if (ActivityTracker.getTopActivity() != null && ActivityTracker.getTopActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    width = Math.round(activity.getResources().getDisplayMetrics().density * 500.0f);

                    view.findViewById(R.id.sv_wrapper).getLayoutParams().height = Math.round(activity.getResources().getDisplayMetrics().density * 140.0f);
                }

                view.findViewById(R.id.dlg_wrapper).getLayoutParams().width = width;
                view.findViewById(R.id.tv_exit_tips).setVisibility(View.GONE);

                limitDialog = new AlertDialog.Builder(activity, R.style.Theme_AppCompat_Light_Dialog_Alert)
                        .setView(view)
                        .setCancelable(false)
                        .create();

                // A transparent window background, so only the layout's own background is drawn.
                limitDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                if (TextUtils.isEmpty(tips)) {
                    tvTips.setText("");
                } else {
                    tvTips.setText(tips);
                }

                int height = ViewGroup.LayoutParams.WRAP_CONTENT;
                if (ActivityTracker.getTopActivity() != null && ActivityTracker.getTopActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT && type != 2) {
                    // Integer division comes before the multiply. A 2000 px screen gives 2000/3*2
                    // = 666*2 = 1332 px. This height is used only in portrait and not for type 2.
                    height = Math.round(activity.getResources().getDisplayMetrics().heightPixels / 3 * 2);
                }
                // Logs a different show event for type 1 than for all other types.
                limitDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        if (type == 1) {
                            CommonSdk.getInstance().logEvent(StatEvents.realnameShow, true);
                        } else {
                            CommonSdk.getInstance().logEvent(StatEvents.minorsShow, true);
                        }
                    }
                });
                limitDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                    }
                });
                // The computed width and height are applied to the window once the dialog is
                // showing.
                if (!limitDialog.isShowing()) {
                    limitDialog.show();
                    limitDialog.getWindow().setLayout(width, height);
                }
                // Looked up on the dialog after show. The click closes the dialog and finishes the
                // host activity. For type 1 it clears FIRST_ENTER_TIPS, so checkNeedAuth moves on
                // to the auth dialog, and then opens that dialog.
                View btn_sure = limitDialog.findViewById(R.id.btn_sure);
                if (btn_sure != null) {
                    btn_sure.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            limitDialog.dismiss();
                            activity.finish();
                            if (type == 1) {
                                CommonSdk.getInstance().logEvent(StatEvents.realnameClick, true);
                                SpUtils.put("FIRST_ENTER_TIPS", false);
                                openAuthDialog(true);
                            } else {
                                CommonSdk.getInstance().logEvent(StatEvents.minorsClick, true);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * 打开实名认证页面
     *
     * @param type     1、第一次进入显示，2、未成年提示显示
     */
    public void openAuthActivity(String userName, int type) {
        // Does nothing when ActivityTracker has no top activity. Otherwise it starts the tips
        // intent from that activity.
        if (ActivityTracker.getTopActivity() != null) {
            ActivityTracker.getTopActivity().startActivity(AuthDialogActivity.
                    createTipsIntent(ActivityTracker.getTopActivity(), userName, type));
        }
    }

    /**
     * 打开实名认证Dialog页面
     */
    public void openAuthDialog(boolean isActivity) {
        // Same pattern as openAuthActivity, but with the auth intent.
        if (ActivityTracker.getTopActivity() != null) {
            ActivityTracker.getTopActivity().startActivity(AuthDialogActivity.
                    createAuthIntent(ActivityTracker.getTopActivity(), isActivity));
        }
    }

    /**
     * Shows the name and ID form on the UI thread unless the limit dialog is already showing. In
     * landscape the header is hidden, the background changes, the top margin is zeroed and the
     * width grows from 283dp to 520dp.
     */
    public void showAuthDialog(Activity activity, boolean fromDialogActivity) {
        if (activity == null) {
            return;
        }
        if (limitDialog != null && limitDialog.isShowing()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity == null) {
                    return;
                }
                if (activity.isFinishing()) {
                    return;
                }

                View view = LayoutInflater.from(activity).inflate(R.layout.dlg_auth, null);
                EditText etUserName = view.findViewById(R.id.et_name);
                EditText etIdentity = view.findViewById(R.id.et_id);
                TextView tvNameInputTips = view.findViewById(R.id.tv_name_input_tips);
                TextView tvIdInputTips = view.findViewById(R.id.tv_id_input_tips);
                TextView tvDescription = view.findViewById(R.id.tv_description);

                View margin_view = view.findViewById(R.id.margin_view);
                TextView btnNotAuth = view.findViewById(R.id.btn_not_auth);
                TextView btnSubmit = view.findViewById(R.id.btn_submit);

                if (showNotAuthButton) {
                    btnNotAuth.setVisibility(View.VISIBLE);
                    margin_view.setVisibility(View.VISIBLE);
                }

                String description = "根据国家新闻出版署发布的《关于进一步严格管理切实防止未成年人沉迷网络游戏的通知》，" +
                        "所有游戏用户均需使用有效身份信息进行实名认证后，方可进入游戏，否则不能进入游戏。";

                tvDescription.setText(description);

                authDialog = new AlertDialog
                        .Builder(activity, R.style.Theme_AppCompat_Light_Dialog_Alert)
                        .setView(view)
                        .setCancelable(false)
                        .create();

                int width = Math.round(activity.getResources().getDisplayMetrics().density * 283.0f);

                if (ActivityTracker.getTopActivity() != null && ActivityTracker.getTopActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    view.findViewById(R.id.iv_head).setVisibility(View.GONE);
                    view.findViewById(R.id.ll_auth_wrapper).setBackground(activity.getResources().getDrawable(R.drawable.auth_bottom_bg2));
                    ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) view.findViewById(R.id.ll_auth_wrapper).getLayoutParams();
                    marginLayoutParams.topMargin = 0;

                    width = Math.round(activity.getResources().getDisplayMetrics().density * 520.0f);
                }

                view.findViewById(R.id.sv_wrapper).getLayoutParams().width = width;

                authDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        CommonSdk.getInstance().logEvent(StatEvents.realnameInfoShow, true);
                        // Shows the privacy dialog together with the form only when the form was
                        // opened from AuthDialogActivity. The dismiss listener below closes it
                        // again.
                        if (fromDialogActivity) {
                            PrivacyDialogManager.getInstance().showDialog();
                        }
                    }
                });

                // Reports "onAuthCancel" through ActivityTracker, then closes the form and its
                // host activity.
                btnNotAuth.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CommonSdk.getInstance().logEvent(StatEvents.realnameInfoClose, true);
                        ActivityTracker.notifyCallback("onAuthCancel");
                        authDialog.dismiss();
                        activity.finish();
                    }
                });

                // The ID passes only if it is non-empty and CryptoUtils.isValidIdCard accepts it.
                // The name passes only if it is non-empty and at least two characters long after
                // the replaceAll step. Both must pass before anything is stored or sent.
                btnSubmit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LinkedHashMap<String, String> params = new LinkedHashMap<>();
                        params.put("tab1", "");
                        CommonSdk.getInstance().logEvent(StatEvents.realnameInfoClick, true, params);

                        boolean idVerify = false;
                        if (!TextUtils.isEmpty(etIdentity.getText().toString())) {
                            idVerify = CryptoUtils.isValidIdCard(etIdentity.getText().toString());
                        }
                        boolean nameVerify = false;
                        if (!TextUtils.isEmpty(etUserName.getText().toString())) {
                            String replaceAll = etUserName.getText().toString().replaceAll("", "");
                            nameVerify = replaceAll.length() >= 2;
                        }
                        if (idVerify && nameVerify) {
                            tvIdInputTips.setVisibility(View.INVISIBLE);
                            tvNameInputTips.setVisibility(View.INVISIBLE);
                            hideKeyboard(activity, etIdentity);
                            // Shows a non-cancelable loading dialog, then posts the request to the
                            // worker thread. Both callbacks dismiss the loading dialog.
                            if (useAuthApi) {
                                params.put("tab1", "");
                                CommonSdk.getInstance().logEvent(StatEvents.realnameInfoClick, true, params);
                                LoadingDialog.getInstance().show(false, activity);
                                final Result<AuthResponse.Result> result = new Result<AuthResponse.Result>() {
                                    @Override
                                    public void onSuccess(SuccessResponse<AuthResponse.Result> response) {
                                        LoadingDialog.getInstance().dismiss();
                                        // A res value of 1 means the server accepted the data. Any
                                        // other value leaves the form open so the user can retry.
                                        if (response.data.res == 1) {
                                            if (response.data.use_api == 1) {
                                                LinkedHashMap<String, String> map = new LinkedHashMap<>();
                                                map.put("tab1", "");
                                                CommonSdk.getInstance().logEvent(StatEvents.realnameApi, true, map);
                                            }
                                            // These keys are what checkNeedAuth, the tick handler
                                            // and isUnderage read. From now on, ticks lead to
                                            // curfew checks.
                                            SpUtils.put("REAL_NAME_AUTH", true);
                                            SpUtils.put("USER_IDENTIFIED", etIdentity.getText().toString());
                                            SpUtils.put("AUTH_USER_NAME", etUserName.getText().toString());

                                            CommonSdk.getInstance().logEvent(StatEvents.realnameVerifySuccess, true);
                                            Toast.makeText(activity, "实名认证成功", Toast.LENGTH_LONG).show();

                                            ActivityTracker.notifyCallback("onAuthSuccess");

                                            if (authDialog != null) {
                                                authDialog.dismiss();
                                                activity.finish();
                                            }

                                            // Called after storing, so isUnderage reads the newly
                                            // entered ID. It opens the minor tips screen when the
                                            // user is under age.
                                            checkIdentityAndTips();
                                        } else {
                                            // auth rejected
                                            if (response.data.use_api == 1) {
                                                LinkedHashMap<String, String> map = new LinkedHashMap<>();
                                                map.put("tab1", "");
                                                CommonSdk.getInstance().logEvent(StatEvents.realnameApi, true, map);
                                            }

                                            CommonSdk.getInstance().logEvent(StatEvents.realnameVerifyFail, true);
                                            Toast.makeText(activity, "", Toast.LENGTH_LONG).show();
                                        }
                                    }

                                    @Override
                                    public void onFail(FailResponse<AuthResponse.Result> response) {
                                        LoadingDialog.getInstance().dismiss();
                                        CommonSdk.getInstance().logEvent(StatEvents.realnameVerifyFail, true);
                                        Toast.makeText(activity, "", Toast.LENGTH_LONG).show();
                                    }
                                };
                                workHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        requestAuth(etUserName.getText().toString(), etIdentity.getText().toString(), result);
                                    }
                                });
                            } else {
                                // cache user authenticate
                                CommonSdk.getInstance().logEvent(StatEvents.realnameVerifySuccess, true);
                                // Without the server API, valid input is stored straight away with
                                // the same keys and follow-up steps as a server success.
                                SpUtils.put("REAL_NAME_AUTH", true);
                                SpUtils.put("USER_IDENTIFIED", etIdentity.getText().toString());
                                SpUtils.put("AUTH_USER_NAME", etUserName.getText().toString());

                                Toast.makeText(activity, "实名认证成功", Toast.LENGTH_LONG).show();

                                ActivityTracker.notifyCallback("onAuthSuccess");

                                if (authDialog != null) {
                                    authDialog.dismiss();
                                    activity.finish();
                                }

                                checkIdentityAndTips();
                            }
                        } else {
                            // verify false
                            CommonSdk.getInstance().logEvent(StatEvents.realnameVerifyFail, true);

                            // Shows the input hint next to each failed field and hides it for a
                            // field that passed.
                            if (!idVerify && !nameVerify) {
                                tvIdInputTips.setVisibility(View.VISIBLE);
                                tvNameInputTips.setVisibility(View.VISIBLE);
                            } else if (!idVerify) {
                                tvIdInputTips.setVisibility(View.VISIBLE);
                                tvNameInputTips.setVisibility(View.INVISIBLE);
                            } else {
                                tvIdInputTips.setVisibility(View.INVISIBLE);
                                tvNameInputTips.setVisibility(View.VISIBLE);
                            }
                        }

                    }
                });
                authDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                // Closes the privacy dialog that may have been opened in onShow.
                authDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        PrivacyDialogManager.getInstance().dismissDialog();
                    }
                });
                if (!authDialog.isShowing()) {
                    authDialog.show();
                    authDialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
                }
            }
        });
    }

    /**
     * Does nothing when DateInfoUtils has no date string. isUnderage also refreshes the cached
     * minor status as a side effect.
     */
    private void checkIdentityAndTips() {
        String identityDate = DateInfoUtils.getIdentityDate();
        if (!TextUtils.isEmpty(identityDate)) {
            if (isUnderage(identityDate)) {
                openAuthActivity("", 2);
            }
        }
    }

    /**
     * Both flags are ignored. It starts the forbidden intent from the tracked top activity, if
     * there is one.
     */
    public void startAuthScreen(boolean isFirst, boolean isCurfew) {
        if (ActivityTracker.getTopActivity() != null) {
            ActivityTracker.getTopActivity().startActivity(AuthDialogActivity.
                    createForbiddenIntent(ActivityTracker.getTopActivity()));
        }
    }

    /**
     * Shows the exit dialog on the UI thread unless the limit dialog is showing. While it is up,
     * startTimer will not count.
     */
    public void showPlayTimeLimitDialog(Activity activity, boolean dailyLimit, boolean type) {
        if (activity == null) {
            return;
        }
        if (limitDialog != null && limitDialog.isShowing()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity == null) {
                    return;
                }
                if (activity.isFinishing()) {
                    return;
                }

                View view = LayoutInflater.from(activity).inflate(R.layout.dlg_play_time_limit, null);
                TextView btnSure = view.findViewById(R.id.btn_sure);
                TextView tvTips = view.findViewById(R.id.tv_tips);
                int width = Math.round(activity.getResources().getDisplayMetrics().density * 293.0f);
                if (ActivityTracker.getTopActivity() != null && ActivityTracker.getTopActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    width = Math.round(activity.getResources().getDisplayMetrics().density * 500.0f);
                    view.findViewById(R.id.sv_wrapper).getLayoutParams().height = Math.round(activity.getResources().getDisplayMetrics().density * 140.0f);
                }
                view.findViewById(R.id.dlg_wrapper).getLayoutParams().width = width;
                exitDialog = new AlertDialog.Builder(activity, R.style.Theme_AppCompat_Light_Dialog_Alert)
                        .setView(view)
                        .setCancelable(false)
                        .create();

                // Closes the dialog and finishes both the given activity and the tracked top
                // activity.
                btnSure.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CommonSdk.getInstance().logEvent(StatEvents.antiaddictionClick, true);
                        if (exitDialog != null) {
                            exitDialog.dismiss();
                        }

                        activity.finish();
                        ActivityTracker.getTopActivity().finish();
                    }
                });
                exitDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        CommonSdk.getInstance().logEvent(StatEvents.antiaddictionShow, true);
                    }
                });
                exitDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                    }
                });
                exitDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                exitDialog.show();
                String html = "";
                // dailyLimit selects the fixed rule text. Otherwise an HTML string is built, and
                // Html.fromHtml renders it.
                if (dailyLimit) {
                    html = "根据国家新闻出版署发布的《关于进一步严格管理切实防止未成年人沉迷网络游戏的通知》，仅在周五、周六、周日和法定节假日每日的20时至21时向未成年人提供1小时服务。";
                } else {
                    html = "<font color='#000000'>【健康系统】根据未成年人保护计划，您今天游戏时长已达到</font><font color='#FF2D17'>" + (type ? "" : "") + "";
                }
                if (!TextUtils.isEmpty(html)) {
                    tvTips.setText(Html.fromHtml(html));
                }
            }
        });
    }

    public void release() {
        // stops the worker thread; the play timer and messages still queued are dropped with it
        if (workHandler != null) {
            workHandler.getLooper().quit();
        }
        exitDialog = null;
        authDialog = null;
        workHandler = null;
        playTimer = null;
        // Setters' flags go with the old instance, so a manager created later starts with
        // useLocalTime, useAuthApi and showNotAuthButton false.
        instance = null;
    }

    /**
     * Returns an empty string for a null builder or when there are no params. Otherwise it sorts
     * the entries by key and joins them as key=value with "&". For example, the four auth params
     * become "id_card=I&name=A&nonce=N&timestamp=T" before hashing. Values are used raw, without
     * encoding.
     */
    protected String signParams(PostFormBuilder builder) {
        if (builder == null) {
            return "";
        }
        if (builder.getParams() == null || builder.getParams().isEmpty()) {
            return "";
        }
        List<Map.Entry<String, String>> keyList = new ArrayList<>(builder.getParams().entrySet());
        // 对urlKeys进行排序
        Collections.sort(keyList, new Comparator<Map.Entry<String, String>>() {
            @Override
            public int compare(Map.Entry<String, String> option1, Map.Entry<String, String> option2) {
                return option1.getKey().compareTo(option2.getKey());
            }
        });
        String signString = "";

        Iterator<Map.Entry<String, String>> iterator = keyList.iterator();
        Map.Entry<String, String> entry;
        while (iterator.hasNext()) {
            entry = iterator.next();
            signString += entry.getKey() + "=" + entry.getValue();

            if (iterator.hasNext()) {
                signString += "&";
            }
        }
        signString += "";
        return md5(signString);
    }

    /**
     * Turns each digest byte into two lowercase hex characters and zero-pads values below 0x10.
     * For example, 0x0A becomes "0a" and 0xFF becomes "ff". If the algorithm is not available, it
     * returns null.
     */
    private String md5(String s) {
        try {
            // Create hash
            MessageDigest digest = MessageDigest.getInstance("");
            digest.update(s.getBytes());
            byte[] messageDigest = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++) {
                if ((messageDigest[i] & 0xFF) < 0x10)
                    hexString.append("0" + Integer.toHexString((0xFF & messageDigest[i])));
                else
                    hexString.append(Integer.toHexString(0xFF & messageDigest[i]));
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Resets all five auth keys, so checkNeedAuth starts again from the first-entry tips. The
     * play-time counters are left as they are.
     */
    protected void clearAuthState() {
        SpUtils.put("FIRST_ENTER_TIPS", true);
        SpUtils.put("REAL_NAME_AUTH", false);
        SpUtils.put("USER_IDENTIFIED", "");
        SpUtils.put("AUTH_USER_NAME", "");
        SpUtils.put("USER_NONAGE_STATUS", false);
    }

    /**
     * Has an empty body, so the messages passed from PlayTimer produce no output.
     */
    private void logMessage(String message) {
    }
}
