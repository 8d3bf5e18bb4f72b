package com.prinero.auvilink.utils;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.prinero.auvilink.mainapp.AppConst;
import com.prinero.auvilink.mainapp.Constants;

public class ImageLoaderUtils {

    /**
     * Shows the image file at path; the shared loader is initialised on first use.
     */
    public static void displayImg(String path, ImageView imageView) {
        if (!Constants.imageLoader.isInited()) {
            Constants.imageLoader.init(ImageLoaderConfiguration.createDefault(AppConst.getInstance()));
        }
        Constants.imageLoader.displayImage("file://" + path, imageView, Constants.image_display_options);
    }
}
