/*
 * Activity that adds nothing to BaseActivity's setup and sets no content view.
 */
package com.ixsatra.basemodule.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;

public class CameraActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
