/*
 * Static logging front end that forwards to android.util.Log only while LogON is true; it starts
 * false and is switched by setDebugEnable. Messages longer than 800 characters are printed as
 * several consecutive entries of at most 800 characters each, all with the same tag and level.
 */
package com.brasarel.utils;

import android.util.Log;

public class LogUtil {  
    public static boolean LogON = false;  
    /**
     * These level codes are internal and only select which Log method printLog calls.
     */
    private static final int DEBUG = 0;  
    private static final int INFO = 1;  
    private static final int WARN = 2;  
    private static final int ERROR = 3;  
    private static final int VERBOSE = 4;  

    public static void setDebugEnable(boolean flag){  
        LogON = flag;  
    }  

    public static void d(String tag, String msg) {  
        LogUtil.Log(tag, msg, DEBUG);  
    }  

    public static void e(String tag, String msg) {  
    	LogUtil.Log(tag, msg, ERROR);  
    }  

    public static void i(String tag, String msg) {  
    	LogUtil.Log(tag, msg, INFO);  
    }  

    public static void v(String tag, String msg) {  
    	LogUtil.Log(tag, msg, VERBOSE);  
    }  

    public static void w(String tag, String msg) {  
    	LogUtil.Log(tag, msg, WARN);  
    }  

    private static void Log(String tag, String msg, int type) {  
        if (LogON) {  
            if (msg.length() > 800) {  
                longLog(tag, msg, type);  
            } else {  
            	printLog(tag, msg, type);
            }  
        }  
    }  

    // 分段输出，每段最多800个字符
    private static void longLog(String tag, String message, int type) {  
        int end = 0;  
        String sub;  
        // Cuts the message into consecutive pieces: a 1700-character message prints 0-800,
        // 800-1600, then 1600-1700, where the last end is clamped to the length.
        while (end < message.length() - 1) {  
            int start = end;  
            end += 800;  
            if (end >= message.length() - 1) {  
                end = message.length();  
            }  
            sub = message.substring(start, end);  

            printLog(tag, sub, type); 
        }  
    }  

    private static void printLog(String tag,String msg,int type){
    	switch (type) {  
        case DEBUG:  
            Log.d(tag, msg);  
            break;  
        case ERROR:  
            Log.e(tag, msg);  
            break;  
        case WARN:  
            Log.w(tag, msg);  
            break;  
        case INFO:  
            Log.i(tag, msg);  
            break;  
        case VERBOSE:  
            Log.v(tag, msg);  
            break;  
        // Unknown level codes fall back to debug output.
        default:  
            Log.d(tag, msg);  
        } 
    }
}
