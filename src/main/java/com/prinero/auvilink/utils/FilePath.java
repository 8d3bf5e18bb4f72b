package com.prinero.auvilink.utils;

import android.os.Environment;

import com.prinero.auvilink.mainapp.AppConst;

public class FilePath {

    /**
     * The picture root: external storage, the part of the package name between its first and
     * last dot, then "picture", e.g. ".../amcap/picture/".
     */
    public static String getPicPath() {
        String packageName = AppConst.getInstance().getPackageName();
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/"
                + packageName.substring(packageName.indexOf(".") + 1, packageName.lastIndexOf(".")) + "/picture/";
    }
}
