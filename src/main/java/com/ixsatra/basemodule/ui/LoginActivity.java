/*
 * Login screen that runs BaseActivity's setup and then shows the activity_login layout; it defines
 * no other behavior.
 */
package com.ixsatra.basemodule.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.ixsatra.basemodule.R;

public class LoginActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);
    }
}
