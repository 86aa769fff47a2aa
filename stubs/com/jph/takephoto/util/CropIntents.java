// Part of the photo library that TakePhotoUtils belongs to (not served by any registry): written
// from this project's calls. The system crop intent for a picture, writing the result to out.
package com.jph.takephoto.util;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.jph.takephoto.model.CropOptions;

public class CropIntents {
    public static Intent createIntent(Uri in, Uri out, CropOptions options) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(in, "image/*");
        intent.putExtra("crop", "true");
        if (options.getAspectX() * options.getAspectY() > 0) {
            intent.putExtra("aspectX", options.getAspectX());
            intent.putExtra("aspectY", options.getAspectY());
        }
        if (options.getMaxWidth() * options.getMaxHeight() > 0) {
            intent.putExtra("outputX", options.getMaxWidth());
            intent.putExtra("outputY", options.getMaxHeight());
        }
        intent.putExtra("scale", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, out);
        intent.putExtra("outputFormat", "JPEG");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        return intent;
    }
}
