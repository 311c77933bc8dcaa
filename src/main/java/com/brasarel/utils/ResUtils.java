/*
 * Singleton that turns resource names into resource ids at runtime through
 * Resources.getIdentifier, with one method per resource type, using the application's own package
 * unless init supplies another context and package.
 */
package com.brasarel.utils;

import android.content.Context;

import com.brasarel.base.FCApplication;

public class ResUtils {
	private String packageName;
	private Context con;
	
	private static ResUtils instance;
	
	public static ResUtils getInstance(){
		if(instance==null){
			instance = new ResUtils();
		}
		
		return instance;
	}
	
	/**
	 * Defaults come from the application, so FCApplication must be created before first use.
	 */
	private ResUtils(){
		con = FCApplication.getInstance().getApplicationContext();
		packageName = con.getPackageName();
	}
	
	/**
	 * Replaces the context and package for all later lookups by every caller of the shared
	 * instance.
	 */
	public void init(Context con,String packageName){
		this.con= con;
		this.packageName =packageName;
	}
	
	public int buildStringResId(String idStr){
		// getIdentifier returns 0 when no resource of that name and type exists in the package.
		return con.getResources().getIdentifier(idStr, "string", packageName);
	}
	
	public int buildDrawableResId(String idStr){
		return con.getResources().getIdentifier(idStr, "drawable", packageName);
	}
	
	public int buildLayoutResId(String idStr){
		return con.getResources().getIdentifier(idStr, "layout", packageName);
	}
	
	public int buildResId(String idStr){
		return con.getResources().getIdentifier(idStr, "id", packageName);
	}
	
	public int buildColorResId(String idStr){
		return con.getResources().getIdentifier(idStr, "color", packageName);
	}
	
	public int buildAnimResId(String idStr){
		return con.getResources().getIdentifier(idStr, "anim", packageName);
	}
	
	public int buildRawResId(String idStr){
		return con.getResources().getIdentifier(idStr, "raw", packageName);
	}
	
	public int buildStyleResId(String idStr){
		return con.getResources().getIdentifier(idStr, "style", packageName);
	}

}
