/*
 * Base for the SDK's dialog activities: on creation it copies the requested orientation of the
 * activity ActivityTracker reports as current, so the overlay matches its host; if none is
 * tracked, the default stays.
 */
package com.mellador.common.activity;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.mellador.common.utils.ActivityTracker;

public class BaseActivity extends Activity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置子Activity的显示方向
        if(ActivityTracker.getCurrentActivity() != null){
            try{
                setRequestedOrientation(ActivityTracker.getCurrentActivity().getRequestedOrientation());
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
}
