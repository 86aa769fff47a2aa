/*
 * Decodes a Base64 string into a Bitmap, returning null for null input or when decoding fails.
 */
package com.ralbero.ruiqi.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

public class BitmapUtils {
    /**
     * 将Base64字符串转换成Bitmap
     */
    public static Bitmap decodeBase64Bitmap(String imageBase64) {
        Bitmap bitmap = null;
        if (imageBase64 != null) {
            try {
                // Base64.DEFAULT accepts the standard alphabet with line breaks. Invalid input
                // throws IllegalArgumentException, which the catch below turns into a null result.
                byte[] imgBytes = Base64.decode(imageBase64, Base64.DEFAULT);
                for (int i = 0; i < imgBytes.length; ++i) {
                    if (imgBytes[i] < 0) {
                        imgBytes[i] += 256;
                    }
                }
                // decodeByteArray returns null when the bytes are not a supported image format.
                bitmap = BitmapFactory.decodeByteArray(imgBytes, 0, imgBytes.length);
            } catch (Exception e) {
            }
        }
        return bitmap;
    }
}
