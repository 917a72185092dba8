/*
 * Cuts out the centered region of a bitmap that matches a target aspect ratio, without scaling it
 * to the target size.
 */
package com.eltetro.ringtones.util;

import android.graphics.Bitmap;

public class BitmapCropper {

    public static Bitmap centerCrop(Bitmap bitmap, int newWidth, int newHeight) {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;

        float diff1 = 1f;
        float diff2 = 1f;

        // Example: a 400x200 source with a 100x100 target gives scaleWidth 0.25 and scaleHeight
        // 0.5, so diff1 = 0.5, w = 200, h = 200, x = 100, y = 0, which is a 200x200 center square.
        if (scaleHeight > scaleWidth) {
            diff1 = scaleWidth / scaleHeight;
        } else {
            diff2 = scaleHeight / scaleWidth;
        }

        final float w = diff1 * width;
        final float h = diff2 * height;

        final float x = (width - w) / 2;
        final float y = (height - h) / 2;

        return Bitmap.createBitmap(bitmap, (int) x, (int) y, (int) w, (int) h);
    }
}
