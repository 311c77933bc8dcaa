/*
 * Page addresses returned with the user info, such as the WeChat bind link, about page, FAQ and
 * support.
 */
package cn.jaltavia.android.mainapp.bean.jsonbean;

/**
 * 请求用户信息接口后获取的信息
 *
 */
public class JBUrlData {
    public String wechatBind;
    /**
     * 关于我们 地址
     */
    public String aboutUs;
    /**
     * 常见问题
     */
    public String docQa;
    /**
     * 在线客服
     */
    public String onlineKf;
}
