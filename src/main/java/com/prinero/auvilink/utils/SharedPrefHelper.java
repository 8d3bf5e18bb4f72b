/*
 * Keeps app settings in one private Android SharedPreferences file: login flags, a device address
 * string, several mode switches, a video mode and three integer correction values. getInstance
 * builds one shared instance whose constructor stores the opened preferences in a static field,
 * and every instance getter and setter reads or writes through that field. sp(context) opens the
 * same file directly, without the singleton. Each setter writes one key and commits it
 * synchronously, and each getter returns a fixed default while its key has never been written.
 */
package com.prinero.auvilink.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefHelper {

    /**
     * The constructor and sp() both use this file name, so values written through either path are
     * visible to the other.
     */
    private final static String SP_FILE_NAME = "APPLICATION_SP";
    private static final String KEY_SINA_UID = "sina_uid";
    private static final String KEY_SINA_ACCESS_TOKEN = "sina_access_token";
    private static final String KEY_SINA_EXPIRES_IN = "sina_expires_in";
    private static final String KEY_QQ_ID = "qqid";
    private static final String KEY_QQ_ACCESS_TOKEN = "qq_access_token";
    private static final String KEY_QQ_EXPIRES_IN = "qq_expires_in";
    private static final String KEY_SINA_NAME = "sinaName";
    private static final String KEY_QQ_NAME = "qqName";

    private static SharedPrefHelper sharedPrefHelper = null;
    /**
     * Static although it is only assigned in the constructor, so the preferences live as long as
     * the class rather than tied to one instance.
     */
    private static SharedPreferences prefs_shared;

    /**
     * Synchronized so that two threads making the first call at once still create only one
     * instance; on later calls the context argument is ignored.
     */
    public static synchronized SharedPrefHelper getInstance(Context context) {
        if (sharedPrefHelper == null) {
            sharedPrefHelper = new SharedPrefHelper(context);
        }
        return sharedPrefHelper;
    }

    private SharedPrefHelper(Context context) {
        prefs_shared = context.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE);
    }

    public static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * "firstlogin1" and "isFirstLogin" are separate keys, and both default to true until a setter
     * writes false.
     */
    public void setFirstLogin(boolean o) {
        prefs_shared.edit().putBoolean("firstlogin1", o).commit();
    }

    public boolean getFirstLogin() {
        return prefs_shared.getBoolean("firstlogin1", true);
    }

    public void setIsFirstLogin(boolean o) {
        prefs_shared.edit().putBoolean("isFirstLogin", o).commit();
    }

    public boolean getIsFirstLogin() {
        return prefs_shared.getBoolean("isFirstLogin", true);
    }

    public void setIsLogin(boolean o) {
        prefs_shared.edit().putBoolean("isLogin", o).commit();
    }

    public boolean getIsLogin() {
        return prefs_shared.getBoolean("isLogin", false);
    }

    public void setDeviceIp(String deviceIp) {
        prefs_shared.edit().putString("deviceIp", deviceIp).commit();
    }

    public String getDeviceIp() {
        // Returns an empty string when no address was ever stored.
        return prefs_shared.getString("deviceIp", "");
    }
    /**
     * Writes the same empty string the getter uses as its default rather than removing the key, so
     * afterwards getDeviceIp returns the same value as on a fresh install.
     */
    public void cleanDeviceIp(){
        prefs_shared.edit().putString("deviceIp","").commit();
    }
    public void setSavePlaneData(boolean o) {
        prefs_shared.edit().putBoolean("planeData", o).commit();
    }

    public boolean getSavePlaneData() {
        return prefs_shared.getBoolean("planeData", false);
    }
    /**
     * Each of the three values goes through its own edit and commit, in the order power, X, Y, so
     * each is written to storage separately.
     */
    public void setSaveReviseData(int reviseDataPower,int reviseDataX,int reviseDataY) {
        prefs_shared.edit().putInt("reviceDataPower", reviseDataPower).commit();
        prefs_shared.edit().putInt("reviceDataX", reviseDataX).commit();
        prefs_shared.edit().putInt("reviceDataY", reviseDataY).commit();
    }
    /**
     * These defaults apply only until setSaveReviseData stores values.
     */
    public int getReviseDataPower(){ return prefs_shared.getInt("reviceDataPower",52);}
    public int getReviseDataX(){return prefs_shared.getInt("reviceDataX",27);}
    public int getReviseDataY(){return prefs_shared.getInt("reviceDataY",24);}
    public void setOrientation(boolean o) {
        prefs_shared.edit().putBoolean("isOrientation", o).commit();
    }

    public boolean getOrientation() {
        return prefs_shared.getBoolean("isOrientation", false);
    }

    public void setControlRight(boolean o) {
        prefs_shared.edit().putBoolean("controlRight", o).commit();
    }
    public void setHeightMode(boolean o) {
        prefs_shared.edit().putBoolean("heightMode", o).commit();
    }

    public boolean getHeightMode() {
        return prefs_shared.getBoolean("heightMode", false);
    }
    public void setContinuousMode(boolean o) {
        prefs_shared.edit().putBoolean("conMode", o).commit();
    }

    public boolean getContinuousMode() {
        return prefs_shared.getBoolean("conMode", false);
    }

    public boolean getControlRight() {
        return prefs_shared.getBoolean("controlRight", false);
    }

    /**
     * Reads the "video720p" flag, which stays false until set720 stores a value.
     */
    public boolean get720() {
        return prefs_shared.getBoolean("video720p", false);
    }

    public void set720(boolean o) {
        prefs_shared.edit().putBoolean("video720p", o).commit();
    }
    public void setVideoMode(int videoMode) {
        prefs_shared.edit().putInt("videoMode", videoMode).commit();
    }

    /**
     * Returns 0 until setVideoMode has stored a value.
     */
    public int getVideoMode() {
        return prefs_shared.getInt("videoMode", 0);
    }


}
