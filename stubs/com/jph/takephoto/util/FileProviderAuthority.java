// Part of the photo library that TakePhotoUtils belongs to (not served by any registry): written
// from this project's calls. The authority of the app's FileProvider, as the manifest declares it.
package com.jph.takephoto.util;

import android.content.Context;

public class FileProviderAuthority {
    public static String getAuthority(Context context) {
        return context.getPackageName() + ".FileProvider";
    }
}
