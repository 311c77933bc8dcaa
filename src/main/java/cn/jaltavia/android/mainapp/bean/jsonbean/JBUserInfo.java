/*
 * Profile data from the user info request: binding flags, names, avatar, money totals kept as
 * strings, and order and message counts.
 */
package cn.jaltavia.android.mainapp.bean.jsonbean;

/**
 * 请求用户信息接口后获取的信息
 *
 */
public class JBUserInfo {
    public int uid;
    public boolean isBindPhone;
    public boolean isBindWechat;
    public String phoneNumber;
    public String wechatNickName;
    /**
     * 用户头像
     */
    public String avatar;
    public int    isCanCode;
    /**
     * 余额
     */
    public String balance;
    /**
     * 累积收入
     */
    public String totalMoney;
    public int orderNum;
    public int msgNum;
    /**
     * 今日收入
     */
    public String todayMoney;
    public String nickName;

    public boolean isBindAll;
    /**
     * This UrlData is the nested type below holding only wechatBind, not the top-level JBUrlData.
     */
    public UrlData urlData;

    public class UrlData{
        public String wechatBind;
    }
}
