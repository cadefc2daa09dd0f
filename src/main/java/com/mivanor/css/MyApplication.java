/*
 * Application subclass that, when the process starts, stores itself in static fields, configures
 * the shared image loader with default settings, calls init on the BaseHelper and DHYTCrashHandler
 * singletons, and starts the push SDK. The static getters return null until onCreate has run.
 * attachBaseContext runs before onCreate and installs MultiDex there, so classes placed in
 * secondary dex files can be loaded by the time onCreate touches them.
 */
package com.mivanor.css;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import cn.jpush.android.api.JPushInterface;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.mivanor.css.utils.DHYTCrashHandler;

public class MyApplication extends Application {
    public final String PREF_USERNAME = "username";

    public static String currentUserNick = "";
    public static Context applicationContext;
    private static MyApplication instance;
    private static ImageLoader imageLoader;

    @Override
    public void onCreate() {
        super.onCreate();
        applicationContext = this;
        instance = this;
        // The singleton is fetched only when the static is empty, so a repeated onCreate in the
        // same process reuses the existing loader.
        if (imageLoader == null) {
            imageLoader = ImageLoader.getInstance();
        }
        ImageLoaderConfiguration imageLoaderConfiguration = ImageLoaderConfiguration.createDefault(this);
        imageLoader.init(imageLoaderConfiguration);
        BaseHelper.getInstance().init(this);
        DHYTCrashHandler crashHandler = DHYTCrashHandler.getInstance();
        crashHandler.init(getApplicationContext());

        // 设置开启日志,发布时请关闭日志
        JPushInterface.setDebugMode(true);
        // 初始化JPush
        JPushInterface.init(this);

    }

    public static ImageLoader initImageLoader(Context context) {
        return imageLoader;
    }

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

}
