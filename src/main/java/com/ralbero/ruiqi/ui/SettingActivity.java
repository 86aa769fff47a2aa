/*
 * Lets the user edit the server address, prefilled with the current base URL. Saving stores the
 * trimmed text, reloads ApiUrls from it, confirms with a toast showing the resulting address and
 * closes the screen.
 */
package com.ralbero.ruiqi.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.ixsatra.basemodule.ui.ToolbarActivity;
import com.ixsatra.basemodule.util.PreferenceUtils;
import com.ixsatra.basemodule.util.ToastUtils;
import com.ralbero.ruiqi.R;
import com.ralbero.ruiqi.api.ApiUrls;

/**
 * 服务器地址设置，保存在 SERVER_ADDRESS 下，ApiUrls.loadBaseUrl 从那里读取
 */
public class SettingActivity extends ToolbarActivity {

    private EditText serverField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        setTitleText("服务器设置");

        serverField = (EditText) findViewById(R.id.et_server);
        serverField.setText(ApiUrls.getBaseUrl());
        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveServerAddress();
            }
        });
    }

    private void saveServerAddress() {
        // Trimmed first, so input made only of spaces counts as empty and is refused.
        String address = serverField.getText().toString().trim();
        // Empty input marks the field with the required-field error and keeps the screen open
        // without storing anything.
        if (TextUtils.isEmpty(address)) {
            serverField.setError(getString(R.string.error_field_required));
            return;
        }
        PreferenceUtils.putValue(context, "SERVER_ADDRESS", address);
        // Reloads right after storing so the toast, and every later request, use the new address.
        ApiUrls.loadBaseUrl(context);
        ToastUtils.show(context, "服务器地址已保存：" + ApiUrls.getBaseUrl());
        finish();
    }
}
