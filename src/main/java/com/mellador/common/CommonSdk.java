/*
 * Static entry points of the SDK cover the privacy dialog and page, real-name and age state read
 * from SpUtils, recharge limits for minors, and event reporting to Umeng and, by reflection, to a
 * stat agent. Age comes from an encrypted value stored under USER_IDENTIFIED. rechargeConfirm
 * combines that age with a per-month total, which rechargeSuccess must update after each completed
 * payment. The privacy config, the tip dialog and the callback live on this class or its single
 * instance, so every caller shares them. Reflective calls only print or ignore their exceptions,
 * so an absent optional module turns those calls into no-ops.
 */
package com.mellador.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.mellador.common.activity.BrowserActivity;
import com.mellador.common.bean.OtherConfig;
import com.mellador.common.callback.CommonSdkCallback;
import com.mellador.common.utils.ActivityTracker;
import com.mellador.common.utils.CryptoUtils;
import com.mellador.common.utils.DateInfoUtils;
import com.mellador.common.utils.LogUtils;
import com.mellador.common.utils.SpUtils;
import com.mellador.common.utils.StatEvents;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class CommonSdk {

    /**
     * Static although set through an instance method. It is null until setConfig runs or
     * showPrivacyContent fills in a default OtherConfig.
     */
    private static OtherConfig config;

    public static CommonSdk getInstance() {
        return CommonSdk.InstanceHolder.INSTANCE;
    }

    private CommonSdk() {

    }

    protected void setConfig(OtherConfig config) {
        this.config = config;
    }


    /**
     * The built-in links are used only while config is null. Once showPrivacyContent has run,
     * config holds a default OtherConfig and its links are used instead.
     */
    public static void showPrivacy() {
        if (config != null) {
            showPrivacy(config.privacyLink, config.termsLink);
        } else {
            showPrivacy("http://sdk-host.example/#/privacy_nt", "http://sdk-host.example/#/terms_nt");
        }
    }

    public static void showPrivacy(String privacyUrl, String serverUrl) {
        PrivacyDialogManager.getInstance().show(privacyUrl, serverUrl);
    }

    /**
     * A failure reading preferences counts as not accepted.
     */
    public static boolean isPrivacyAccept() {
        try {
            return SpUtils.get("PRIVACY_KEY", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean isUserAuth() {
        return SpUtils.get("REAL_NAME_AUTH", false);
    }

    /**
     * Returns -1 when no identity is stored. It returns 0 when one is stored but cannot be
     * decrypted or parsed, or when the current date is empty, and rechargeConfirm treats that 0 as
     * under 8.
     */
    public static int getUserAge() {
        String temp = SpUtils.get("USER_IDENTIFIED", "");
        int age = 0;
        if (!TextUtils.isEmpty(temp)) {
            try {
                try {
                    String currentDate = DateInfoUtils.getCurrentDate();
                    String idCard = CryptoUtils.decrypt(temp);
                    // The decrypted text is read as a four-digit birth year followed by a
                    // month-day number. Comparing that number with the current MMdd decides
                    // whether this year's birthday has passed: birthDay 615 against curDay 301
                    // subtracts one extra year.
                    String year = idCard.substring(0, 4);
                    int birthYear = Integer.parseInt(year);
                    String day = idCard.substring(4);
                    int birthDay = Integer.parseInt(day);
                    if (!TextUtils.isEmpty(currentDate)) {
                        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        Date curDate = formatter.parse(currentDate);
                        formatter = new SimpleDateFormat("yyyyMMdd");
                        // Formats the parsed date as yyyyMMdd and drops the year, leaving a
                        // month-day number that can be compared with birthDay.
                        String currentDay = formatter.format(curDate).substring(4);
                        int curDay = Integer.parseInt(currentDay);
                        // The year is taken from the raw text before the first dash, not from the
                        // parsed date.
                        int curYear = Integer.parseInt(currentDate.split("-")[0]);
                        if (curDay >= birthDay) {
                            age = curYear - birthYear;
                        } else {
                            age = curYear - 1 - birthYear;
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Throwable e) {

            }
            return age;
        } else {
            return -1;
        }

    }


    /**
     * Returns the stored value unchanged and still encrypted, unlike getUserAge, which decrypts
     * it.
     */
    public static String getUserIdentified() {

        try {
            return SpUtils.get("USER_IDENTIFIED", "");
        } catch (Exception e) {

        }
        return "";
    }

    public static void showAuth() {
        RealNameManager.getInstance().openAuthDialog(false);
    }

    /**
     * Age 18 and over returns true without checking any total. Under 18, it returns true only when
     * the amount fits both the single and the monthly limit of the age band; otherwise it shows a
     * tip and returns false. The tip texts quote each limit divided by 100.
     */
    public static boolean rechargeConfirm(int amount) {

        boolean result = true;

        int age = getUserAge();

        // With no identity, the toast goes to the top activity, or else to the app context. If
        // neither exists, age -1 falls through into the under-8 branch below.
        if (age < 0) {
            if (ActivityTracker.getTopActivity() != null) {
                Toast.makeText(ActivityTracker.getTopActivity(), "请先完成用户实名认证", Toast.LENGTH_SHORT).show();
                return false;
            } else if (null != ActivityTracker.getContext()) {
                Toast.makeText(ActivityTracker.getContext(), "请先完成用户实名认证", Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        int singleLimit = 0;
        int totalLimit = 0;

        // Under 8 leaves totalLimit at 0, so the limit check is skipped and false is returned
        // after the tip.
        if (age < 8) {
            result = false;
            showTipDialog("您未满8周岁，无法充值！");
        } else if (age >= 8 && age < 16) {
            result = false;
            singleLimit = 5000;
            totalLimit = 20000;
        } else if (age >= 16 && age < 18) {
            result = false;
            singleLimit = 10000;
            totalLimit = 40000;
        }

        if (totalLimit > 0) {
            int lastMonthly = getMonthlyRecharge();
            // Example: age 12, with 18000 already spent this month and an amount of 3000, passes
            // the single limit, but 21000 exceeds 20000, so the monthly tip is shown. An amount
            // over the single limit shows only the single-limit tip, even when the monthly total
            // is also exceeded.
            if (amount <= singleLimit && (lastMonthly + amount) <= totalLimit) {
                // within the minor's single and monthly limits
                return true;
            } else {
                if (amount > singleLimit) {
                    if (singleLimit == 5000) {
                        showTipDialog("您未满16周岁，单次充值金额不得超过50元");
                    } else if (singleLimit == 10000) {
                        showTipDialog("您未满18周岁，单次充值金额不得超过100元");
                    }
                } else if ((lastMonthly + amount) > totalLimit) {
                    if (totalLimit == 20000) {
                        showTipDialog("您未满16周岁，每月充值金额累计不得超过200元，未成年账号充值金额已达上限，无法充值");
                    } else if (totalLimit == 40000) {
                        showTipDialog("您未满18周岁，每月充值金额累计不得超过400元，未成年账号充值金额已达上限，无法充值");
                    }
                }
            }

        }

        return result;
    }

    /**
     * One dialog is kept and reused across calls while the same activity is on top; another top
     * activity gets a new one.
     */
    private static AlertDialog tipDialog;

    /**
     * Does nothing when no activity is on top. Otherwise the dialog is built and shown on that
     * activity's UI thread, and the message is rendered as HTML.
     */
    private static void showTipDialog(String tips) {
        Activity topActivity = ActivityTracker.getTopActivity();
        if (topActivity == null) return;
        topActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (topActivity == null) return;
                if (topActivity.isFinishing()) return;
                TextView tv_tips;
                // A new dialog is inflated when none exists or the top activity has changed, and
                // any old one is dismissed first. Otherwise the existing dialog is reused and only
                // its text is replaced.
                if (tipDialog == null || tipDialog.getOwnerActivity() != topActivity) {
                    if (tipDialog != null) {
                        tipDialog.dismiss();
                    }
                    View dialogView = LayoutInflater.from(topActivity).inflate(R.layout.dlg_play_time_limit, null);
                    // The shared layout's exit hint is hidden, so only the tip and the confirm
                    // button show.
                    dialogView.findViewById(R.id.tv_exit_tips).setVisibility(View.GONE);
                    TextView btn_sure = dialogView.findViewById(R.id.btn_sure);
                    tv_tips = dialogView.findViewById(R.id.tv_tips);
                    tipDialog = new AlertDialog.Builder(topActivity, R.style.Theme_AppCompat_Light_Dialog_Alert)
                            .setView(dialogView)
                            .setCancelable(false)
                            .create();
                    // Recorded so that the next call can tell whether the dialog belongs to the
                    // current top activity.
                    tipDialog.setOwnerActivity(topActivity);
                    btn_sure.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (tipDialog != null) {
                                tipDialog.dismiss();
                            }
                        }
                    });
                    tipDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    tipDialog.show();
                } else {
                    tv_tips = tipDialog.findViewById(R.id.tv_tips);
                    if (!tipDialog.isShowing()) {
                        tipDialog.show();
                    }
                }

                if (!TextUtils.isEmpty(tips)) {
                    tv_tips.setText(Html.fromHtml(tips));
                }

            }
        });
    }

    /**
     * Must be called after each completed payment so that rechargeConfirm sees the month's total.
     * It adds the amount to this month's value, which getMonthlyRecharge resets to 0 in a new
     * month, and stores the result as yyyyMM_total.
     */
    public static void rechargeSuccess(int amount) {
        int lastMonthly = getMonthlyRecharge();
        lastMonthly = lastMonthly + amount;
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMM");
        Long curTime = System.currentTimeMillis();
        String currentDate = formatter.format(curTime);
        SpUtils.put("WONDER_SDK_RECHARGE_MONTHLY", currentDate + "_" + lastMonthly);
    }

    /**
     * Returns 0 when nothing is stored, when the stored month differs from the current one, or
     * when the value cannot be split or parsed.
     */
    private static int getMonthlyRecharge() {
        int lastMonthly = 0;
        String temp = SpUtils.get("WONDER_SDK_RECHARGE_MONTHLY", "");
        if (!TextUtils.isEmpty(temp)) {
            try {
                String lastDate = temp.split("_")[0];
                String lastAmount = temp.split("_")[1];

                SimpleDateFormat formatter = new SimpleDateFormat("yyyyMM");
                Long curTime = System.currentTimeMillis();
                String currentDate = formatter.format(curTime);

                if (lastDate.equals(currentDate)) {
                    lastMonthly = Integer.parseInt(lastAmount);
                }
            } catch (Exception ex) {

            }
        }
        return lastMonthly;
    }


    /**
     * Also toggles the union SDK's Logger when that class is present. Any reflection failure there
     * is ignored silently.
     */
    public static void setLogEnable(boolean enable) {
        LogUtils.setEnabled(enable);
        try {
            Class<?> turMobSdkClass = Class.forName("com.mellador.unionsdk.utils.Logger");
            Method setEnabledMethod = turMobSdkClass.getDeclaredMethod("setEnabled", new Class[]{Boolean.TYPE});
            setEnabledMethod.invoke(null, enable);

        } catch (Exception ex) {
        }
    }

    /**
     * Forwards to StatAgent.storeUserActionEvent by reflection. If the stat module is absent, the
     * exception is printed and nothing is recorded.
     */
    public void bmsStatEvent(String eventType, String eventDesc, LinkedHashMap<String, String> extInfoMap) {
        try {
            Class<?> statAgentClass = Class.forName("com.mellador.stat.core.StatAgent");
            Method storeUserActionEventMethod = statAgentClass.getDeclaredMethod("storeUserActionEvent", new Class[]{String.class, String.class, LinkedHashMap.class});
            storeUserActionEventMethod.setAccessible(true);
            storeUserActionEventMethod.invoke(null, eventType, eventDesc, extInfoMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The description comes from StatEvents.eventDescriptions, and an event type not listed there
     * is dropped without any message.
     */
    public void bmsStatEvent(String eventType, LinkedHashMap<String, String> extInfoMap) {
        try {
            Class<?> statAgentClass = Class.forName("com.mellador.stat.core.StatAgent");
            Method storeUserActionEventMethod = statAgentClass.getDeclaredMethod("storeUserActionEvent", new Class[]{String.class, String.class, LinkedHashMap.class});
            storeUserActionEventMethod.setAccessible(true);
            if (StatEvents.eventDescriptions.containsKey(eventType)) {
                storeUserActionEventMethod.invoke(null, eventType, StatEvents.eventDescriptions.get(eventType), extInfoMap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null or empty map sends the event without attributes.
     */
    public void umengEvent(String event, LinkedHashMap<String, Object> params) {
        if (null == params || params.size() <= 0) {
            MobclickAgent.onEvent(ActivityTracker.getContext(), event);
        } else {
            MobclickAgent.onEventObject(ActivityTracker.getContext(), event, params);
        }
    }

    public void logEvent(String eventId, boolean sendImmediately) {
        logEvent(eventId, sendImmediately, null);
    }

    /**
     * The String values are copied into an Object map for Umeng, and null is passed when extInfo
     * is null or empty. With sendImmediately, the event also goes to the stat agent, but only if
     * its id is listed in StatEvents, and StatSdk.sendImmediately is then called by reflection.
     */
    public void logEvent(String eventId, boolean sendImmediately, LinkedHashMap<String, String> extInfo) {
        LinkedHashMap<String, Object> params = null;
        if (null != extInfo && extInfo.size() > 0) {
            params = new LinkedHashMap<String, Object>();
            Iterator<Map.Entry<String, String>> entries = extInfo.entrySet().iterator();
            while (entries.hasNext()) {
                Map.Entry<String, String> entry = entries.next();
                params.put(entry.getKey(), entry.getValue());
            }
        }
        getInstance().umengEvent(eventId, params);
        if (sendImmediately) {
            getInstance().bmsStatEvent(eventId, extInfo);
            try {
                Class<?> statSdkClass = Class.forName("com.mellador.stat.StatSdk");
                Method sendImmediatelyMethod = statSdkClass.getDeclaredMethod("sendImmediately");
                sendImmediatelyMethod.setAccessible(true);
                sendImmediatelyMethod.invoke(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * params is parsed as a JSON object into a HashMap. Malformed JSON is caught and printed, so
     * no event is sent.
     */
    public static void UMEvent(String event, String params) {
        try {
            if (TextUtils.isEmpty(params)) {
                MobclickAgent.onEvent(ActivityTracker.getContext(), event);
            } else {
                Gson gson = new Gson();
                HashMap map = gson.fromJson(params, HashMap.class);
                MobclickAgent.onEventObject(ActivityTracker.getContext(), event, map);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Runs on PrivacyDialogManager's handler and opens BrowserActivity with the privacy link when
     * an activity is on top. A missing config is replaced by a default OtherConfig, which also
     * changes the links that showPrivacy() uses afterwards.
     */
    public void showPrivacyContent() {
        PrivacyDialogManager.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (ActivityTracker.getTopActivity() != null) {
                    if (config == null) {
                        config = new OtherConfig();
                    }
                    Intent intent = new Intent(ActivityTracker.getTopActivity(), BrowserActivity.class);
                    intent.putExtra("url", config.privacyLink);
                    ActivityTracker.getTopActivity().startActivity(intent);
                }
            }
        });
    }

    public static void showPrivacyContentStatic() {
        getInstance().showPrivacyContent();
    }

    /**
     * Stores one callback on the singleton, and a later call replaces it.
     */
    public void registerCommonCallback(CommonSdkCallback callback) {
        this.callback = callback;
    }

    private CommonSdkCallback callback;

    public CommonSdkCallback getCommonSdkCallback() {
        return callback;
    }

    /**
     * Resets the privacy dialog state and releases the real-name manager.
     */
    protected static void resetSdkState() {
        PrivacyDialogManager.getInstance().reset();
        RealNameManager.getInstance().release();
    }

    public static void clearAuthInfo() {
        RealNameManager.getInstance().clearAuthState();
    }

    private static final class InstanceHolder {
        static final CommonSdk INSTANCE = new CommonSdk();
    }

    public String getSdkVersion() {
        return "1.3.2.1";
    }

}
