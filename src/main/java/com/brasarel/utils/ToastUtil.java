/*
 * Shows messages through one shared MessageToast that is built lazily on the application context.
 * Every overload sets the duration, rebuilds the toast's view through setText and shows it. The
 * two without an icon use the plain layout with icon id 0, the two with one use the icon layout,
 * and the resource-id overloads resolve the string first.
 */
package com.brasarel.utils;

import android.content.Context;

import com.brasarel.base.FCApplication;

/**
 * 提示管理器
 *
 *
 */
public class ToastUtil {

    public static final int SHOWTIME_SHORT = 0;

    public static final int SHOWTIME_LONG = 1;

    private MessageToast toast;

    private Context con;
    
    private static ToastUtil manager;
	
	public static ToastUtil getInstance(){
		
		if(manager==null){
			manager = new ToastUtil();
		}
		
		return manager;
	}
	
	private ToastUtil(){
		con = FCApplication.getInstance().getApplicationContext();
	}

    public void showToast(String msg, int showTime) {
        if (toast == null) {
            toast = new MessageToast(con);
        }
        // showTime goes straight to setDuration, where 0 and 1 match Toast.LENGTH_SHORT and
        // Toast.LENGTH_LONG.
        toast.setDuration(showTime);
        toast.setText(msg, ResUtils.getInstance().buildLayoutResId("fc_view_toast"), 0);
        toast.show();
    }

    public void showToast(int msgRid, int showTime) {
        if (toast == null) {
            toast = new MessageToast(con);
        }
        toast.setDuration(showTime);
        // getString throws Resources.NotFoundException if msgRid names no string resource.
        toast.setText(con.getResources().getString(msgRid), ResUtils.getInstance().buildLayoutResId("fc_view_toast"), 0);
        toast.show();
    }

    public void showToast(String msg, int showTime, int iconResid) {
        if (toast == null) {
            toast = new MessageToast(con);
        }
        toast.setDuration(showTime);
        toast.setText(msg, ResUtils.getInstance().buildLayoutResId("fc_view_toast_pic"), iconResid);
        toast.show();
    }

    public void showToast(int msgRid, int showTime, int iconResid) {
        if (toast == null) {
            toast = new MessageToast(con);
        }
        toast.setDuration(showTime);
        toast.setText(con.getResources().getString(msgRid), ResUtils.getInstance().buildLayoutResId("fc_view_toast_pic"), iconResid);
        toast.show();
    }

}
