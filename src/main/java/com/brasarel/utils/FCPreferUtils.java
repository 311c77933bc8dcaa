/*
 * Singleton wrapper that reads and writes boolean, int and string values in one private
 * SharedPreferences file named by PreferName, using the application context taken from
 * FCApplication when the instance is first created.
 */
package com.brasarel.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.brasarel.base.FCApplication;

/**
 * 配置存储工具类
 * 
 *
 */
public class FCPreferUtils {
	
	private final String PreferName = "FCSetting";
	
	private static FCPreferUtils instance;
	private Context con;
	
	
	/**
	 * 缓存文件根路径的键
	 */
	public static String FileRootPath="rootPath";
	
	public static final String WaitPauseStr="waitPauseStr";
	
	public static final String Cache_session="session";
	
	public static FCPreferUtils getInstance(){
		
		if(instance==null){
			instance = new FCPreferUtils();
		}
		
		return instance;
	}
	
	
	private FCPreferUtils(){
		// The application object must already exist when getInstance is first called, since the
		// context comes from it.
		con = FCApplication.getInstance().getApplicationContext();
	}
	
	public boolean getBoolByKey(String key,boolean defv){
		// Each call fetches the preferences by name, so no preferences handle is held by this
		// object.
		SharedPreferences share = con.getSharedPreferences(PreferName, Context.MODE_PRIVATE);
		return share.getBoolean(key, defv);
	}
	
	public boolean setBoolByKey(String key,boolean v){
		SharedPreferences share = con.getSharedPreferences(PreferName, Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = share.edit();
	    ed.putBoolean(key, v);
	    // commit writes synchronously and its result is returned, so false means the value was not
	    // saved; the int and string setters behave the same way.
	    return ed.commit();
	}
	
	public int getIntByKey(String key,int defv){
		SharedPreferences share = con.getSharedPreferences(PreferName, Context.MODE_PRIVATE);
		return share.getInt(key, defv);
	}
	
	public boolean setIntByKey(String key,int v){
		SharedPreferences share = con.getSharedPreferences(PreferName, Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = share.edit();
	    ed.putInt(key, v);
	    return ed.commit();
	}
	
	public String getStrByKey(String key,String defv){
		SharedPreferences share = con.getSharedPreferences(PreferName, Context.MODE_PRIVATE);
		return share.getString(key, defv);
	}
	
	public boolean setStrByKey(String key,String v){
		SharedPreferences share = con.getSharedPreferences(PreferName, Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = share.edit();
	    ed.putString(key, v);
	    return ed.commit();
	}
}
