/*
 * Shows the privacy and user-agreement consent screen as a transparent activity. onCreate logs a
 * display event, flushes stats through StatSdk when that class is present, sizes the panel, builds
 * the consent text with two clickable links that open BrowserActivity, and wires the two buttons.
 * Cancel only logs and shows a reminder, and back is swallowed, so agreeing is the only way out.
 * Agreeing stores PRIVACY_KEY, finishes the activity and calls onPrivacyAgreed. An optional
 * manifest meta-data entry switches the buttons to a horizontal row.
 */
package com.mellador.common.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mellador.common.CommonSdk;
import com.mellador.common.PrivacyDialogManager;
import com.mellador.common.R;
import com.mellador.common.utils.ActivityTracker;
import com.mellador.common.utils.ClickableSpanBase;
import com.mellador.common.utils.SpUtils;
import com.mellador.common.utils.StatEvents;

import java.lang.reflect.Method;
import java.util.LinkedHashMap;

public class PrivacyActivity extends BaseActivity{
    /**
     * Intent extra keys whose values become the targets of the two link spans; a missing extra
     * leaves that link's URL null.
     */
    public static final String PRIVACY_LINK_KEY_NAME = "PRIVACY_LINK_KEY";
    public static final String TERMS_LINK_KEY_NAME = "TERMS_LINK_KEY";
    /**
     * setFlags takes a value and then a mask. Both flags are in the mask, but only
     * FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is in the value, so translucent status is cleared and the
     * status bar color applies. Below API 21 nothing changes.
     */
    public void setStatusBarColor(int colorId) {
        if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.LOLLIPOP) {

            Window window = getWindow();
            window.setFlags(
                    WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS,
                    WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
                            | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(colorId));

        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dlg_privacy);
        CommonSdk.getInstance().bmsStatEvent(StatEvents.basePrivacy,"隐私弹窗显示",null);
        CommonSdk.getInstance().umengEvent(StatEvents.basePrivacy,null);
        try{
            // The class is looked up by name, so no compile-time dependency on it is needed. If
            // the class or method is absent, the exception is printed and setup continues.
            Class<?> statSdk = Class.forName("com.mellador.stat.StatSdk");
            Method method = statSdk.getDeclaredMethod("sendImmediately");
            method.setAccessible(true);
            // The receiver is null because sendImmediately is invoked as a static method.
            method.invoke(null);
        }catch (Exception e){
            e.printStackTrace();
        }
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setStatusBarColor(android.R.color.transparent);
        // The panel is widened only when the tracked host activity is in landscape; the height is
        // always set. Dp values are scaled by density, so at density 2.0 the panel becomes 1048 by
        // 600 pixels.
        if(ActivityTracker.getCurrentActivity() != null){
            Configuration configuration = ActivityTracker.getCurrentActivity().getResources().getConfiguration();
            if(configuration.orientation == Configuration.ORIENTATION_LANDSCAPE){
                findViewById(R.id.fl_wrapper).getLayoutParams().width = (int) (524 * this.getResources().getDisplayMetrics().density);
            }
        }
        findViewById(R.id.fl_wrapper).getLayoutParams().height = (int) (300 * this.getResources().getDisplayMetrics().density);
        String privacy = getIntent().getStringExtra(PRIVACY_LINK_KEY_NAME);
        String terms = getIntent().getStringExtra(TERMS_LINK_KEY_NAME);
        SpannableString termsSpan = new SpannableString("《用户协议》");
        LinkSpan termsLinkSpan = new LinkSpan(terms, Color.parseColor("#000000"), Color.parseColor("#000000"));
        // The span ends at 6, the length of the bracketed title, so the whole title, brackets
        // included, is clickable. The font and background colors passed are both black.
        termsSpan.setSpan(termsLinkSpan, 0, 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableString privacySpan = new SpannableString("《隐私政策》");
        LinkSpan privacyLinkSpan = new LinkSpan(privacy, Color.parseColor("#000000"), Color.parseColor("#000000"));
        privacySpan.setSpan(privacyLinkSpan, 0, 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        spannableStringBuilder.append("欢迎使用本游戏，在使用本游戏前，请您充分阅读并理解");
        spannableStringBuilder.append(termsSpan).append("和");
        spannableStringBuilder.append(privacySpan).append("各条款，了解我们对于个人信息的处理规则和权限申请的目的，特别提醒您注意前述协议中关于我们免除自身责任，限制您的权力的相关条款及争议解决方式，司法管辖等内容。我们将严格遵守相关法律法规和隐私政策以保护您的个人隐私。\n为确保您的游戏体验，我们会向您申请以下必要权限，您可选择同意或者拒绝，拒绝可能会导致无法进入本游戏。同时，我们会根据本游戏中相关功能的具体需要向您申请非必要的权限，您可选择同意或者拒绝，拒绝可能会导致部分游戏体验异常。其中必要权限包括：\n设备权限(必要)：读取唯一设备标识(AndroidID、mac)，生成帐号、保存和恢复游戏数据，识别异常状态以及保障网络及运营安全。\n存储权限(必要)：访问您的存储空间，以便使您可以下载并保存内容、图片存储及上传、个人设置信息缓存读写、系统及日志文件创建。");
        findViewById(R.id.union_btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    // bms events carry the choice under tab1 with a label, and umeng events carry
                    // it under tab; both record the same choice.
                    LinkedHashMap<String,String> params = new LinkedHashMap<>();
                    params.put("tab1","取消");
                    CommonSdk.getInstance().bmsStatEvent(StatEvents.basePrivacyClick,"隐私弹窗操作",params);
                    LinkedHashMap<String,Object> umengParams = new LinkedHashMap<>();
                    umengParams.put("tab","取消");
                    CommonSdk.getInstance().umengEvent(StatEvents.basePrivacyClick,umengParams);
                    // Declining changes no state. The reminder only dismisses itself, and the
                    // consent screen stays because this activity is not finished.
                    new AlertDialog.Builder(PrivacyActivity.this, android.R.style.Theme_Material_Light_Dialog_Alert)
                            .setMessage("您需要同意使用条款和隐私政策才能继续游戏").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).setCancelable(false).create().show();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        findViewById(R.id.union_btn_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LinkedHashMap<String,String> params = new LinkedHashMap<>();
                params.put("tab1","确定");
                CommonSdk.getInstance().bmsStatEvent(StatEvents.basePrivacyClick,"隐私弹窗操作",params);
                LinkedHashMap<String,Object> umengParams = new LinkedHashMap<>();
                umengParams.put("tab","确定");
                CommonSdk.getInstance().umengEvent(StatEvents.basePrivacyClick,umengParams);
                // The consent is written before finish and before onPrivacyAgreed, so the stored
                // value already holds when the manager is called.
                SpUtils.putBoolean("PRIVACY_KEY",true);
                // 关闭自己
                finish();
                // finish() only requests the close, so this callback runs while the activity is
                // still finishing.
                PrivacyDialogManager.getInstance().onPrivacyAgreed();
            }
        });
        TextView textView = findViewById(R.id.msg);
        textView.setText(spannableStringBuilder);
        // Without LinkMovementMethod the spans would still render, but taps would not reach
        // LinkSpan.onClick.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        try{
            ApplicationInfo applicationInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            // The match ignores case, so "horizontal" also works. A value that is not a string
            // makes getString return null. The exception that follows, like any other in this
            // block, is swallowed by the empty catch, and any styling already applied stays.
            if(applicationInfo != null && applicationInfo.metaData != null && applicationInfo.metaData.containsKey("PRIVACY_BUTTON") && applicationInfo.metaData.getString("PRIVACY_BUTTON").equalsIgnoreCase("HORIZONTAL")){
                LinearLayout llButton = findViewById(R.id.ll_bottom_btn);
                llButton.setOrientation(LinearLayout.HORIZONTAL);
                TextView cancelButton = findViewById(R.id.union_btn_cancel);
                cancelButton.setBackground(getResources().getDrawable(R.drawable.btn_white_bg));
                cancelButton.setPadding(0,0,0,0);
                TextView sureButton = findViewById(R.id.union_btn_sure);

                int width = (int) (75 * getResources().getDisplayMetrics().density);
                int height = (int) (35 * getResources().getDisplayMetrics().density);
                // One LayoutParams instance is shared by both buttons, so they get the same size
                // and margins. At density 3.0 that is 225 by 105 pixels, with 45 pixel side
                // margins and a 3 pixel bottom margin.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
                layoutParams.topMargin = (int) (0 * getResources().getDisplayMetrics().density);
                layoutParams.bottomMargin = (int) (1 * getResources().getDisplayMetrics().density);
                layoutParams.leftMargin   = (int) (15 * getResources().getDisplayMetrics().density);
                layoutParams.rightMargin = (int) (15 * getResources().getDisplayMetrics().density);
                sureButton.setLayoutParams(layoutParams);
                cancelButton.setLayoutParams(layoutParams);
            }
        }catch (Exception e){}
    }
    /**
     * A non-static inner class, so onClick can start BrowserActivity from the enclosing activity.
     * The URL travels in the "url" extra and is null if the intent lacked the link key.
     */
    public class LinkSpan extends ClickableSpanBase {
        private String  linkUrl;
        public LinkSpan(String linkUrl,int fontColor,int backgroundColor) {
            super(fontColor,backgroundColor,true);
            this.linkUrl = linkUrl;
        }
        @Override
        public void onClick(@NonNull View widget) {
            Intent intent = new Intent(PrivacyActivity.this,BrowserActivity.class);
            intent.putExtra("url",linkUrl);
            startActivity(intent);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming the back key's ACTION_DOWN, together with the empty onBackPressed, keeps the
        // user from leaving without making a choice.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {

    }
}
