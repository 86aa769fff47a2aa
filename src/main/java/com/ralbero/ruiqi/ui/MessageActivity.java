/*
 * Toolbar screen titled 消息 that hosts a MessageFragment in its fragment container.
 */
package com.ralbero.ruiqi.ui;

import android.os.Bundle;

import com.ixsatra.basemodule.ui.ToolbarActivity;
import com.ralbero.ruiqi.R;
import com.ralbero.ruiqi.ui.fragment.MessageFragment;

/**
 * 消息列表
 */
public class MessageActivity extends ToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);
        setTitleText("消息");
        // Adds the fragment only on first creation; after a restore the fragment manager brings
        // the old one back, and adding again would stack two.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fl_container, new MessageFragment()).commit();
        }
    }
}
