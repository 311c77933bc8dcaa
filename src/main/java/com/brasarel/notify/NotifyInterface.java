package com.brasarel.notify;

/**
 * 订阅发布模式，观察者接口
 *
 */
public interface NotifyInterface {



    /**
     * 注册监听器
     *
     * @param l
     *            监听器
     */
    public void registerObserver(NotifyListener l);


    /**
     * 注销该监听器
     *
     * @param l
     *            监听器
     */
    public void unRegisterObserver(NotifyListener l);


    /**
     * 通知所有已注册监听器
     */
    public void notifyObservers(int what, int arg1, int arg2, Object obj);

}
