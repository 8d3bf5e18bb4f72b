/*
 * Path helpers for folder and file names, plus an image-loader listener that fades each image in
 * the first time its URI loads.
 */
package com.prinero.auvilink.utils;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class Util {

    /**
     * Name of the folder the path lies in: ".../drone/video/" and ".../drone/video/a.mp4" both
     * give "video".
     */
    public static String getDir(String path) {
        File file = new File(path);
        // The trailing slash decides: with it, the path is the folder; without it, the parent is.
        return path.endsWith("/") ? file.getName() : file.getParentFile().getName();
    }

    public static String getFilename(String path) {
        // Text after the last slash; with no slash, lastIndexOf gives -1 and the whole path comes
        // back.
        return path.substring(path.lastIndexOf("/") + 1);
    }

    /**
     * Fades an image in the first time it is shown.
     */
    public static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
        /**
         * Shared by every listener and never cleared, so each URI fades in once per process.
         */
        static final Set<String> displayedImages = Collections.synchronizedSet(new HashSet<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // add returns false for a URI already in the set, so later loads show at once without
            // the 500 ms fade.
            if (loadedImage != null && displayedImages.add(imageUri)) {
                FadeInBitmapDisplayer.animate((ImageView) view, 500);
            }
        }
    }
}
