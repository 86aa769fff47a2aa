// Part of the photo library that TakePhotoUtils belongs to (not served by any registry): written
// from this project's calls. An intent to start for a result, with its request code.
package com.jph.takephoto.model;

import android.content.Intent;

public class IntentRequest {
    private final Intent intent;
    private final int requestCode;

    public IntentRequest(Intent intent, int requestCode) {
        this.intent = intent;
        this.requestCode = requestCode;
    }

    public Intent getIntent() {
        return intent;
    }

    public int getRequestCode() {
        return requestCode;
    }
}
