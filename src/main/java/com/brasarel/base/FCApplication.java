/*
 * Application subclass that keeps itself in a static field, so getInstance returns null until
 * onCreate has run.
 */
package com.brasarel.base;

import android.app.Application;

public class FCApplication extends Application {

	private static FCApplication instance;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static FCApplication getInstance() {
		return instance;
	}
	
}
