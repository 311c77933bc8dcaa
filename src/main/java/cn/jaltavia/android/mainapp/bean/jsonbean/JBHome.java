/*
 * Home screen payload grouping the user's info with the sign-in task and novice task data.
 */
package cn.jaltavia.android.mainapp.bean.jsonbean;

/**
 * 首页对应的json数据
 *
 */
public class JBHome {
    public JBUserInfo userInfo;
    public JBSignTask signTask;
    public JBNoviceTask noviceTask;

}
