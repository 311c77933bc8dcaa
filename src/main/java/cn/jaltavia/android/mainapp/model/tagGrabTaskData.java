/*
 * Result of claiming a task: an outcome status, ad app id, message and task type.
 */
package cn.jaltavia.android.mainapp.model;

public class tagGrabTaskData {
    public int status;   //  0:领取任务页面;1:开始做任务页面;2：签到任务;3：图集任务; 4:成功但不跳页面; 5:不成功不跳页面
    public String adAppId;
    public String msg;
    public int type;   // 任务类型
}
