/*
 * Sign-in task counts for today and tomorrow, nested in the home payload.
 */
package cn.jaltavia.android.mainapp.bean.jsonbean;

/**
 * 签到任务json数据对应的对象
 *
 */
public class JBSignTask {
    public int todayNum;
    public int tomorrowNum;
}
