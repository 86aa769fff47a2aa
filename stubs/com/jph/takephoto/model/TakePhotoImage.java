// Part of the photo library that TakePhotoUtils belongs to (not served by any registry): written
// from this project's calls. A taken or picked picture, by path or by Uri, and where it came from.
package com.jph.takephoto.model;

import android.net.Uri;

public class TakePhotoImage {

    public enum Source {
        CAMERA, OTHER
    }

    private final String path;
    private final Uri uri;
    private final Source source;

    private TakePhotoImage(String path, Uri uri, Source source) {
        this.path = path;
        this.uri = uri;
        this.source = source;
    }

    public static TakePhotoImage fromPath(String path, Source source) {
        return new TakePhotoImage(path, null, source);
    }

    public static TakePhotoImage fromUri(Uri uri, Source source) {
        return new TakePhotoImage(null, uri, source);
    }
}
