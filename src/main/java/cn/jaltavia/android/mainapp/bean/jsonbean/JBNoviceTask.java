/*
 * Novice task state shown on the home screen: status, maximum money, a page URL and the remind
 * flag.
 */
package cn.jaltavia.android.mainapp.bean.jsonbean;

/**
 * 新手任务json数据对应的对象
 *
 */
public class JBNoviceTask {
    public int status;
    public int maxMoney;
    public String url;
    /**
     * 0  不提醒   1      提醒
     */
    public int isRemind;
}
