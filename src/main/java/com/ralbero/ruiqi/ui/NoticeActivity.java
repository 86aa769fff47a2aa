/*
 * Toolbar screen titled 公告 whose container holds a NoticeFragment.
 */
package com.ralbero.ruiqi.ui;

import android.os.Bundle;

import com.ixsatra.basemodule.ui.ToolbarActivity;
import com.ralbero.ruiqi.R;
import com.ralbero.ruiqi.ui.fragment.NoticeFragment;

/**
 * 公告列表
 */
public class NoticeActivity extends ToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);
        setTitleText("公告");
        // Adds the fragment only on a fresh start, since a restored state already brings back the
        // earlier fragment.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fl_container, new NoticeFragment()).commit();
        }
    }
}
