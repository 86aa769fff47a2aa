// Part of the photo library that TakePhotoUtils belongs to (not served by any registry): written
// from this project's calls. How a picture is to be cropped: an aspect ratio, or a largest size.
package com.jph.takephoto.model;

public class CropOptions {
    private final int aspectX;
    private final int aspectY;
    private final int maxWidth;
    private final int maxHeight;

    public CropOptions(int aspectX, int aspectY, int maxWidth, int maxHeight) {
        this.aspectX = aspectX;
        this.aspectY = aspectY;
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
    }

    public int getAspectX() {
        return aspectX;
    }

    public int getAspectY() {
        return aspectY;
    }

    public int getMaxWidth() {
        return maxWidth;
    }

    public int getMaxHeight() {
        return maxHeight;
    }
}
