/*
 * User info response pairing JBUserInfo with the JBUrlData page addresses.
 */
package cn.jaltavia.android.mainapp.bean.jsonbean;

/**
 * 用户信息json数据对应的对象
 *
 */
public class JBUser {
    public JBUserInfo userInfo;
    public JBUrlData urlData;
}
