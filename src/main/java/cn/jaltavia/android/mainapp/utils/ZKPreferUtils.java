/*
 * Keeps app settings in one private SharedPreferences file named "setting", reached through a
 * lazily created shared instance with get/set pairs for boolean, int and string values. The
 * constructor reads the application context from HongBoxApplication, so the application object
 * must exist before the first getInstance call. When the store has no "init" flag yet, it writes
 * three boolean defaults and then the flag. Every getter and setter reopens the same file, and
 * every setter writes synchronously through commit.
 */
package cn.jaltavia.android.mainapp.utils;

import android.content.Context;
import android.content.SharedPreferences;

import cn.jaltavia.android.mainapp.base.HongBoxApplication;

/**
 * 1.获取配置信息
 * 2.设置本地的配置信息
 *
 */
public class ZKPreferUtils {
	
	/**
	 * Every getter and setter opens this one file, so renaming it leaves all stored values
	 * unreachable.
	 */
	private static final String PreferNmae="setting";
	/**设置进度字符串*/
	public static final String WaitPauseStr="waitPauseStr";
	/**设置完成路径*/
	public static final String SuccessPath="successPath";
	/**设置是否安装后删除Apk文件*/
	public static final String DeleteApk="deleteApk";
	/**设置文件存放路径信息*/
	public static final String LocalDirs="localDirs";
	/**设置百度推送的ID*/
	public static final String PUSHDATA = "push_data";
	/**设置百度推送的绑定状态 */
	public static final String STATE_BAIDUPUSH_BIND = "push_bind";
	/**设置是否忽略版本*/
	public static final String IgnoreVersion="ignoreVersion";
	/**设置是否开启百度推送*/
	public static final String BaiduPush="baiduPush";
	/**存放截图专用*/
	public static final String ShotsDirsPath="shotsDirsPath";
	/**非wifi状态下下载*/
	public static final String NonWifiDown="nonWifiDown";
	/**上次登录时间*/
	public static final String LoginTime="loginTime";
	/**上次提示获取root的时间*/
	public static final String LastTipGetRootTime="lastTipGetRootTime";
	/**获取root通知次数*/
	public static final String GetRootTimes="setRootTimes";
	/**已经获取root权限*/
	public static final String HasGetRoot="hasGetRoot";
	/**第一次进入欢迎界面配置信息是否需要此欢迎信息为true表示已经进入过了*/
	public static final String WelcomeCofig="WelcomeCofig";
	
	
	/**
	 * Created on the first getInstance call and then shared by all callers.
	 */
	private static ZKPreferUtils instance;
	
	private Context con;
	
	public static ZKPreferUtils getInstance(){
		if (instance==null) {
			instance=new ZKPreferUtils();
		}
		return instance;
	}
	
	/**
	 *初始化，创建配置 
	 */
	private ZKPreferUtils(){
		con=HongBoxApplication.getInstance().getApplicationContext();
		// The "init" flag lets the defaults be written only once, so a new process does not
		// overwrite values the user has since changed.
		boolean isInit=getBoolByKey("init", false);
		if (!isInit) {
			//默认允许非wifi环境下载
			setBoolByKey(NonWifiDown, true);
			//默认开启百度推送
			setBoolByKey(BaiduPush, true);
			//默认安装后删除apk文件
			setBoolByKey(DeleteApk, true);
			// Written after the defaults, so if the process dies partway through, the next
			// construction writes the defaults again.
			setBoolByKey("init", true);
		}
	}
	
	public boolean getBoolByKey(String key,boolean defv){
		//先获取SharedPreferences
        SharedPreferences share = con.getSharedPreferences(PreferNmae, Context.MODE_PRIVATE);
        // Returns defv when the key is absent; SharedPreferences throws ClassCastException if the
        // key holds a value of another type.
        return share.getBoolean(key, defv);
	}
	
	public boolean setBoolByKey(String key,boolean v){
		 //先获取SharedPreferences
        SharedPreferences share = con.getSharedPreferences(PreferNmae, Context.MODE_PRIVATE);
        //存的时候要获取它的编辑器Editor
        SharedPreferences.Editor ed = share.edit();
        // commit writes to disk on the calling thread and returns false if the write failed.
        ed.putBoolean(key, v);
        //提交
        return ed.commit();
	}
	
	public int getIntByKey(String key,int defv){
		//先获取SharedPreferences
        SharedPreferences share = con.getSharedPreferences(PreferNmae, Context.MODE_PRIVATE);
        // Returns defv when the key is absent, for example 0 for the logout tip index on first
        // use.
        return share.getInt(key, defv);
	}
	
	public boolean setIntByKey(String key,int v){
		//先获取SharedPreferences
       SharedPreferences share = con.getSharedPreferences(PreferNmae, Context.MODE_PRIVATE);
       //存的时候要获取它的编辑器Editor
       SharedPreferences.Editor ed = share.edit();
       // Overwrites any earlier int stored under the key; the result is commit's success flag.
       ed.putInt(key, v);
       //提交
       return ed.commit();
	}
	
	public String getStrByKey(String key,String defv){
		//先获取SharedPreferences
        SharedPreferences share = con.getSharedPreferences(PreferNmae, Context.MODE_PRIVATE);
        // Returns defv when the key is absent; ZKUtils stores root-prompt times here as strings of
        // seconds.
        return share.getString(key, defv);
	}
	
	public boolean setStrByKey(String key,String v){
		//先获取SharedPreferences
       SharedPreferences share = con.getSharedPreferences(PreferNmae, Context.MODE_PRIVATE);
       //存的时候要获取它的编辑器Editor
       SharedPreferences.Editor ed = share.edit();
       // Putting an empty string keeps the key but leaves it empty; ZKUtils.deleteAppStatus relies
       // on this.
       ed.putString(key, v);
       //提交
       return ed.commit();
	}

}
