/*
 * Sets up the process-wide singletons when the app process starts. It keeps the instance and a
 * main-thread Handler in statics, then initializes preferences, configuration, logging, the task
 * executor and the image loader, whose disk cache size comes from Config. runOnUiThread posts
 * through that Handler, so a background thread may call it only after onCreate has run.
 */
package com.aldaza.interactionworks;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.aldaza.interactionworks.common.Config;
import com.aldaza.interactionworks.common.Log;
import com.aldaza.interactionworks.common.Preference;
import com.aldaza.interactionworks.server.AsyncTaskExecutor;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class EasyShowApp extends Application {
    private static EasyShowApp sApp;
    private static Handler sHandler;

    public static EasyShowApp getApp() {
        return sApp;
    }

    /**
     * Runs at once on the main thread, otherwise it is posted there.
     */
    public static void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            // From any other thread the runnable is queued on the main looper and runs later, not
            // before this call returns.
            sHandler.post(runnable);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sApp = this;
        sHandler = new Handler(Looper.getMainLooper());
        Preference.init(this);
        Config.init();
        // Runs after Config.init because it reads Config.DEBUG and Config.APP_TAG.
        Log.init(Config.DEBUG, Config.APP_TAG);
        AsyncTaskExecutor.startup(Looper.getMainLooper());

        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(this);
        // the loader keeps its own cache folder on the phone, apart from Config.IW_CACHE_PATH
        config.diskCacheSize(Config.MAX_CACHE_SIZE);
        ImageLoader.getInstance().init(config.build());
    }
}
