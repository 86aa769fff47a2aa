/*
 * Reads a URL and three flags from the starting intent and passes them to a new X5WebViewFragment
 * in the container. A fourth flag, VERTICAL, locks the screen to portrait first.
 */
package com.ralbero.ruiqi.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.ixsatra.basemodule.ui.BaseActivity;
import com.ralbero.ruiqi.R;
import com.ralbero.ruiqi.ui.fragment.X5WebViewFragment;

/**
 * 打开 extras 中 URL 的网页；VERTICAL 时保持竖屏
 */
public class OtherWebViewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent.getBooleanExtra("VERTICAL", false)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_fragment);
        // Only on a fresh start; after a restore the old fragment returns with the arguments it
        // was built with.
        if (savedInstanceState == null) {
            // Missing boolean extras default to false, and a missing URL is passed as null.
            X5WebViewFragment fragment = X5WebViewFragment.newInstance(intent.getStringExtra("URL"),
                    intent.getBooleanExtra("CAN_SCAN", false),
                    intent.getBooleanExtra("SHOW_TOOL_BAR", false),
                    intent.getBooleanExtra("FLOAT_TOOL_BAR", false));
            getSupportFragmentManager().beginTransaction().add(R.id.fl_container, fragment).commit();
        }
    }
}
