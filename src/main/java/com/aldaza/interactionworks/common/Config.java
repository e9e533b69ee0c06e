/*
 * Holds app-wide constants (flags, log tags and a directory tree under external storage), and
 * init() creates that tree. The paths are fixed when the class loads, so init() must run before
 * anything writes under them.
 */
package com.aldaza.interactionworks.common;

import android.os.Environment;

import java.io.File;
import java.io.IOException;

public class Config {
    public static final boolean DEBUG = false;
    public static final boolean LAUNCH_ANIM = false;//启动动画

    public static final String HTTP_REQUEST_TAG = "iw_http_tag";
    public static final String APP_TAG = "interactionWorks";
    public static final String UI_LOGIC_TAG = "iw_ui_logic";

    public static final String APP_PATH = Environment.getExternalStorageDirectory() + File.separator + "easyShow";
    public static final String DEBUG_FLAG = APP_PATH + File.separator + "easyShowDebug";
    public static final String IW_CACHE_PATH =
            APP_PATH + File.separator + "caches";
    public static final String IW_IMG_CACHE_PATH =
            IW_CACHE_PATH + File.separator + "images";

    public static final boolean THROW_EXCEPTION = true;
    /**
     * 20 * 1024 * 1024 = 20,971,520 bytes, i.e. 20 MiB.
     */
    public static final int MAX_CACHE_SIZE = 20 * 1024 * 1024;

    public static void init() {
        try {
            CommonUtil.createDir(APP_PATH);
            CommonUtil.createDir(IW_CACHE_PATH);
            CommonUtil.createDir(IW_IMG_CACHE_PATH);

            // A .nomedia file makes Android's media scanner skip its folder, which keeps cached
            // images out of galleries; each of the three directories gets one.
            CommonUtil.createFile(APP_PATH + File.separator + ".nomedia");
            CommonUtil.createFile(IW_CACHE_PATH + File.separator + ".nomedia");
            CommonUtil.createFile(IW_IMG_CACHE_PATH + File.separator + ".nomedia");

        } catch (IOException e){
            // Any IOException skips the remaining steps and is only printed, so callers of init()
            // never see it.
            e.printStackTrace();
        }
    }
}
