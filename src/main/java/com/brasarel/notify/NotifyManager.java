package com.brasarel.notify;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * 观察者(监听者)订阅发布模式的实现，通过Handler主线程交互实现监听功能。
 * 
 */
public class NotifyManager implements NotifyInterface, Handler.Callback {

	/**
	 * 单例对象
	 */
	private static NotifyManager instance;
	
	/**
	 * 主线程交互Handler
	 */
	private Handler handler = new Handler(Looper.getMainLooper(), this);
	
	/**
	 * 监听器链
	 */
	private List<NotifyListener> cbList;

	/**
	 * 获取监听者对象
	 * @return
	 */
	public static NotifyManager getInstance() {
		if (instance == null) {
			instance = new NotifyManager();
		}

		return instance;
	}

	/**
	 * 私有构造方法，自带监听链初始化
	 */
	private NotifyManager() {
		cbList = new ArrayList<>();
	}

	/**
	 * 判断监听者对象是否是空
	 * @return
	 */
	public static boolean instanceIsNull() {
		return instance == null;
	}

	/**
	 * 清空监听链
	 */
	public void clearObserver() {
		if (cbList != null) {
			cbList.clear();
		}
	}

	/**
	 * 注册监听器
	 * @param l
	 */
	@Override
	public void registerObserver(NotifyListener l) {
		// Null and duplicate listeners are ignored, so each listener gets a message at most once.
		if (l != null && !cbList.contains(l)) {
			cbList.add(l);
		}	
	}

	/**
	 * 注销监听器
	 * @param l
	 */
	@Override
	public void unRegisterObserver(NotifyListener l) {
		if (l != null) {
			cbList.remove(l);
		}
	}

	/**
	 * 广播数据
	 * @param what
	 * @param arg1
	 * @param arg2
	 * @param obj
	 */
	@Override
	public void notifyObservers(int what, int arg1, int arg2, Object obj) {
		Message msg = new Message();
		msg.what = what;
		msg.arg1 = arg1;
		msg.arg2 = arg2;
		msg.obj = obj;
		// Delivery is asynchronous: listeners run later on the main thread, not inside this call.
		handler.sendMessage(msg);
	}

	/**
	 * 消息处理
	 * @param msg
	 * @return
	 */
	@Override
	public boolean handleMessage(Message msg) {
		if (cbList != null) {
			// A copy is walked; listeners added or removed during dispatch count from the next message.
			for(NotifyListener l : new ArrayList<NotifyListener>(cbList))
			{
				l.notifyMsg(msg.what, msg.arg1, msg.arg2, msg.obj);
			}
		}
		return true;
	}

}
