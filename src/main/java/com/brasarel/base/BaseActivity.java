/*
 * FragmentActivity base that gives each activity its own RequestManager, built in onCreate before
 * super runs, and lets cancel drop all of its pending requests.
 */
package com.brasarel.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.brasarel.net.RequestManager;

public class BaseActivity extends FragmentActivity {

	private RequestManager requestManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestManager = new RequestManager(this);
		super.onCreate(savedInstanceState);
	}

	public RequestManager getRequestManager(){
		return requestManager;
	}
	
	public void cancel(){
		if(requestManager != null){
			requestManager.cancelAllReq();
		}
	}
}
