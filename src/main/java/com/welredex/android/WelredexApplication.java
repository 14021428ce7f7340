/*
 * Application.onCreate runs once per process before any activity starts, so both singletons are
 * ready before any screen uses them; the image loader takes its settings from createDefault.
 */
package com.welredex.android;

import android.app.Application;

import com.activeandroid.ActiveAndroid;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Sets up, once per process, the image loader that the lists use and the local database.
 */
public class WelredexApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		ActiveAndroid.initialize(this);
	}
}
