/*
 * Asks at runtime for phone state, fine location and external storage read and write, then reports
 * the outcome to PrivacyDialogManager. The transparent full-screen activity finds the missing
 * permissions, requests them under code 1024 and logs each permission's state. It then reports
 * granted, or shows a rationale dialog that re-requests the permissions still needing one, or
 * reports denied. Each final outcome calls finish() and then exactly one manager callback. Below
 * API 23 it reports granted at once.
 */
package com.mellador.common.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.mellador.common.CommonSdk;
import com.mellador.common.PrivacyDialogManager;
import com.mellador.common.utils.StatEvents;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class RequestActivity extends BaseActivity{
    public void setStatusBarColor(int colorId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            Window window = getWindow();
            window.setFlags(
                    WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS,
                    WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
                            | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(colorId));

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The transparent window covers the screen.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.MATCH_PARENT);
        setStatusBarColor(android.R.color.transparent);
        // Before API 23 permissions are granted at install time, so there is nothing to request.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            requestPermissionsIfNeeded();
        }else{
            finish();
            PrivacyDialogManager.getInstance().onPermissionsGranted();
        }
    }
    // M android6.0以上 申请权限
    @TargetApi(Build.VERSION_CODES.M)
    private void requestPermissionsIfNeeded(){
        List<String> missingPermissions = new ArrayList<>();
        if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            missingPermissions.add(Manifest.permission.READ_PHONE_STATE);
        }
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            missingPermissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            missingPermissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            missingPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        // 检查是否已经获取了需要权限
        if (missingPermissions.size() == 0) {
            finish();
            PrivacyDialogManager.getInstance().onPermissionsGranted();
            return;
        }

        // 向系统申请权限
        requestMissingPermissions(missingPermissions);
    }

    private boolean allGranted(int[] grantResults){
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        // an interrupted request comes back with no results and grants nothing
        return grantResults.length > 0;
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // 上报所有权限申请情况
        reportPermissionResults(permissions);
        // 检查是否已经获取了需要权限
        if (requestCode == 1024 && allGranted(grantResults)) {
            // 成功获取了需要的权限
            finish();
            PrivacyDialogManager.getInstance().onPermissionsGranted();
        } else {
            // 分析失败原因，检查那些权限是被禁止了的
            List<String> rationalePermissions = new ArrayList<>();
            // Permissions that were refused but can still be asked about are collected here. Those
            // refused with "don't ask again" return false and drop out.
            for (String permission : permissions) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this,permission)) {
                    rationalePermissions.add(permission);
                }
            }
            // 弹框提示权限用途
            if (rationalePermissions.size() > 0) {
                showRationaleDialog(rationalePermissions);
            } else {
                // 被拒绝的权限无法再弹框说明
                finish();
                PrivacyDialogManager.getInstance().onPermissionsDenied();
            }
        }
    }
    @TargetApi(Build.VERSION_CODES.M)
    private void reportPermissionResults(String[] permissions){
        // 上报所有权限申请情况
        for(String permission : permissions){
            LinkedHashMap<String,String> params = new LinkedHashMap<>();
            LinkedHashMap<String,Object> umengParams = new LinkedHashMap<>();
            // Uses the live permission state rather than grantResults. A granted READ_PHONE_STATE,
            // for example, is logged as its full android.permission name plus the allow suffix.
            if (checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
                params.put("tab1",(permission + "_允许"));
                umengParams.put("tab",(permission + "_允许"));
            }else{
                params.put("tab1",(permission + "_禁止"));
                umengParams.put("tab",(permission + "_禁止"));
            }
            CommonSdk.getInstance().bmsStatEvent(StatEvents.basePermission,"权限获取结果",params);
            CommonSdk.getInstance().umengEvent(StatEvents.basePermission,umengParams);
        }
    }

    private void showRationaleDialog(List<String> permissions){
        // Only three permissions add a line, and READ_EXTERNAL_STORAGE adds none. If it is the
        // only one listed, the message is just the header and the closing warning.
        String msg="游戏基本功能将使用您如下权限：\n";
        for(String permission : permissions){
            if(Manifest.permission.READ_PHONE_STATE.equals(permission)){
                msg += "•电话：获取设备唯一标识\n";
            }
            if(Manifest.permission.ACCESS_FINE_LOCATION.equals(permission)){
                msg += "•定位：获取设备定位信息\n";
            }
            if(Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)){
                msg += "•存储：游戏需要存储信息\n";
            }
        }
        msg += "拒绝权限会导致游戏无法进行";
        // The dialog cannot be cancelled, so OK is the only way out, and it re-requests just these
        // permissions. The cycle repeats until they are granted or no rationale is left.
        new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert)
                .setCancelable(false)
                .setMessage(msg)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestMissingPermissions(permissions);
                    }
                })
                .create().show();
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void requestMissingPermissions(List<String> permissions){
        String[] needPermissions = new String[permissions.size()];
        permissions.toArray(needPermissions);
        // Code 1024 must match the check in onRequestPermissionsResult; with any other code, even
        // a full grant takes the failure path.
        requestPermissions(needPermissions, 1024);
    }
}
