/*
 * Lazily created singleton that copies the build constants from BuildConfig into fields on the
 * first getConfig call and serves them through getters. Only the channel code can be replaced
 * afterwards.
 */
package com.briretix.global.mimic;

public class MimicConfiguration {
	private static MimicConfiguration mConfig;
	private String mAppName;
	private String mAppOs;
	private String mAppSource;
	private String mAppCountry;
	//Mimic server api version
	private String mServerVersion;
	//online or test environment
	private boolean mServerEnv;
	//open Console log
	private boolean mLogDebug;
	private String mChannelCode;

	private MimicConfiguration() {
		mAppName = BuildConfig.MIMIC_NAME;
		mAppOs = BuildConfig.MIMIC_OSYS;
		mAppSource = BuildConfig.MIMIC_SOURCE;
		mAppCountry = BuildConfig.MIMIC_COUNTRY;
		mServerVersion = BuildConfig.SERVER_VERSION;
		mServerEnv = BuildConfig.SERVER_ENV;
		mLogDebug = BuildConfig.LOG_DEBUG;
		// Starts as the build flavor and keeps that value unless setChannelCode is called.
		mChannelCode = BuildConfig.FLAVOR;
	}

	/**
	 * Synchronized, so two threads making the first call at the same time still get one instance.
	 */
	public static synchronized MimicConfiguration getConfig() {
		if (mConfig == null) {
			mConfig = new MimicConfiguration();
		}
		return mConfig;
	}

	public String getAppName() {
		return mAppName;
	}

	public String getAppOs() {
		return mAppOs;
	}

	public String getAppSource() {
		return mAppSource;
	}

	public String getAppCountry() {
		return mAppCountry;
	}

	public String getServerVersion() {
		return mServerVersion;
	}

	public void setChannelCode(String channelCode) {
		mChannelCode = channelCode;
	}

	public String getChannelCode() {
		return mChannelCode;
	}

	public boolean getServerEnv() {
		return mServerEnv;
	}

	public boolean isDebug() {
		return mLogDebug;
	}

	/**
	 * Returns the same flag as getServerEnv.
	 */
	public boolean isTestServer() {
		return mServerEnv;
	}

}
