package com.aldaza.interactionworks;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.aldaza.interactionworks.common.Config;
import com.aldaza.interactionworks.common.Log;
import com.aldaza.interactionworks.common.Preference;
import com.aldaza.interactionworks.server.AsyncTaskExecutor;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.io.IOException;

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
        Log.init(Config.DEBUG, Config.APP_TAG);
        AsyncTaskExecutor.startup(Looper.getMainLooper());

        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(this);
        try {
            config.diskCache(new LruDiskCache(new File(Config.IW_IMG_CACHE_PATH),
                    new HashCodeFileNameGenerator(), Config.MAX_CACHE_SIZE));
        } catch (IOException e) {
            // the loader's own cache folder is used instead
            config.diskCacheSize(Config.MAX_CACHE_SIZE);
        }
        ImageLoader.getInstance().init(config.build());
    }
}
