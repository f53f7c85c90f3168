/*
 * Process-wide setup that runs once when the application is created. It configures the global
 * image loader, initializes the map SDK, and then registers the notification watcher with this
 * application.
 */
package com.hs.weimob.v2.application;

import android.app.Application;

import com.baidu.mapapi.SDKInitializer;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

public class V2Application  extends Application{
	@Override
	public void onCreate() {
		super.onCreate();
		initUniversalImageLoader();
		initMapSdk();
		initCrashHandler();
		com.hs.weimob.handler.INotificationReceiver.watch(this);
	}
	private void initCrashHandler() {
		
	}
	private void initMapSdk(){
		SDKInitializer.initialize(this);
	}
	private void initUniversalImageLoader() {
		// Uses a 100 MB disk cache with MD5-hashed file names, keeps one in-memory size per image,
		// loads the most recently queued requests first (LIFO), and runs its threads at priority
		// 3.
		ImageLoaderConfiguration imageLoaderConfiguration=new ImageLoaderConfiguration.Builder(this)
				.threadPriority(3)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.diskCacheSize(100*1024*1024)
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.build();
		// Initializes the shared singleton here in onCreate, so it is ready before any activity
		// requests an image.
		ImageLoader.getInstance().init(imageLoaderConfiguration);
	}
}
