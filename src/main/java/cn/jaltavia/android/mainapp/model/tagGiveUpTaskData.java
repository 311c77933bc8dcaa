/*
 * Result of giving up a task: a status code and its message.
 */
package cn.jaltavia.android.mainapp.model;

public class tagGiveUpTaskData {
    public int status; /// 结果码，1:成功，2:失败
    public String msg; /// 结果信息
}
