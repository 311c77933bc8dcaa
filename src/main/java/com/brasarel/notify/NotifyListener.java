package com.brasarel.notify;

/**
 * 广播接收器
 * 
 *
 */
public interface NotifyListener {
    /**
     * 广播
     * @param what
     * @param arg1
     * @param arg2
     * @param obj
     */
	public void notifyMsg(int what, int arg1, int arg2, Object obj);
}
