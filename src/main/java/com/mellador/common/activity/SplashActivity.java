/*
 * Launch trampoline: when this activity is the root of its task, it reads the game entry class
 * name from ActivityTracker, starts that class in this package and finishes itself with
 * transitions suppressed. When it is not the root, it just finishes.
 */
package com.mellador.common.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.mellador.common.utils.ActivityTracker;

public class SplashActivity extends Activity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Activity在栈中的位置不是根（根Activity再Task中的索引始终是0）
        // Activity不是应用程序第一次运行，不应重新初始化该Activity
        if (!isTaskRoot()) {
            finish();
            return;
        }

        final String gameEntry = ActivityTracker.getGameEntry(this);

        // An empty entry name is treated as a configuration error, so the launch crashes with a
        // RuntimeException instead of showing a blank splash.
        if (TextUtils.isEmpty(gameEntry)) {
            throw new RuntimeException("GAME_ENTRY为空，请检查GAME_ENTRY配置");
        }

        try {
            final Intent intent = new Intent();
            intent.setComponent(new ComponentName(this, gameEntry));
            startActivity(intent);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                overridePendingTransition(0, 0);
            }

            this.finish();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                overridePendingTransition(0, 0);
            }
        } catch (ActivityNotFoundException e) {
            // The splash is not finished on this path, so it stays on screen behind the toast.
            Toast.makeText(this, "未找到Activity，请确认包名类名是否正确", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
