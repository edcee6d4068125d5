/*
 * Application subclass that, when the process starts, stores itself in a static context and runs
 * init(), then reports the app launch and starts an online timer through MimicStatistics. init()
 * starts the HTTP API, builds Fresco's image pipeline on the HTTP client from RequestClient, and
 * starts the HTTP monitor, crash reporting, third-party platforms and MimicAppsFlyer. The app
 * instance also holds a lazily created map that one caller fills with put and another drains with
 * getAndRemove, so objects can be handed across screens.
 */
package com.briretix.global.mimic;

import android.content.Context;
import android.support.multidex.MultiDexApplication;

import com.baidu.matt.APPMonitor.APPMonitor;
import com.baidu.matt.appm.mimic.VolleyMonitor;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.backends.okhttp.OkHttpImagePipelineConfigFactory;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.briretix.global.mimic.logger.Console;
import com.briretix.global.mimic.logger.MimicAppsFlyer;
import com.briretix.global.mimic.logger.crash.CrabManager;
import com.briretix.global.mimic.logger.statistics.MimicStatistics;
import com.briretix.global.mimic.network.http.RequestClient;
import com.briretix.global.mimic.network.http.RequestHttpApi;
import com.briretix.global.mimic.view.controller.thirdplatform.ThirdPlatformManager;

import java.util.HashMap;

public class MimicApplication extends MultiDexApplication {
	private static final String TAG = "MimicApplication";
    /**
     * Stays null until onCreate runs, so getContext returns null if it is called earlier.
     */
    private static Context mContext;
    private HashMap<String, Object> mAppDataTransmitter;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before init() because init passes mContext to MimicAppsFlyer.init.
        mContext = this;
        init();
        //统计应用启动数据
        MimicStatistics.reportAppLaunched();
        //启动计时
        MimicStatistics.onlineStarting();
    }

    private void init() {
    	RequestHttpApi.init(this);
    	// The image pipeline is built on the same client that RequestClient hands out.
    	ImagePipelineConfig config = OkHttpImagePipelineConfigFactory.newBuilder(
    			this, RequestClient.getClient()).build();
        Fresco.initialize(this, config);
        initAPPM();
        CrabManager.init(this);

        //Init all third platform
        ThirdPlatformManager.getInstance(this);

        MimicAppsFlyer.init(mContext);
    }

    public static Context getContext() {
		return mContext;
	}

    /**
     * A null key or value is dropped without notice. The map is created on the first accepted put.
     */
    public void put(String key, Object value) {
        if (key == null || value == null) {
            return;
        }
        if (mAppDataTransmitter == null) {
            mAppDataTransmitter = new HashMap<String,Object>();
        }
        mAppDataTransmitter.put(key, value);
    }

    /**
     * Returns null if nothing was ever put or the key is absent. Removing the entry means each
     * stored value can be read only once.
     */
    public Object getAndRemove(String key) {
        if (mAppDataTransmitter == null) {
            return null;
        }
        return mAppDataTransmitter.remove(key);
    }

	/**
	 * The Volley monitor class is registered before start is called.
	 */
	private void initAPPM() {
		APPMonitor.registerHttpMonitor(VolleyMonitor.class);
		APPMonitor.start(getApplicationContext());
	}

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Console.e(TAG, "onLowMemory()");
    }

}
