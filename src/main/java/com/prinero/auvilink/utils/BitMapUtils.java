package com.prinero.auvilink.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitMapUtils {

    /**
     * Decodes the image with a sample size that brings it down to about width x height.
     */
    public static Bitmap convertToBitmap(String path, int width, int height) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        opts.inSampleSize = Math.max(1, Math.max(opts.outWidth / width, opts.outHeight / height));
        opts.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, opts);
    }
}
