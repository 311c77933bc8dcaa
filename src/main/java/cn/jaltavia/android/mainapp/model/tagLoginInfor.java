/*
 * Login response model holding session tokens, user profile and balance, bottom toolbar buttons,
 * an update notice, share settings and welcome-page images, grouped into nested static types. Only
 * WelcomeConfig has any behavior: printf joins its picture URLs and logs every field. The toolbar
 * appears in two forms, as the nested ToolBar holding up to three button details and as three
 * plain button-name strings, so code reading either form must keep them in step.
 */
package cn.jaltavia.android.mainapp.model;

import com.brasarel.utils.LogUtil;

import java.util.List;

public class tagLoginInfor {

    public static class WelcomeConfig {
        public int id;
        public long begintime;
        public long endtime;
        public String[] pic;
        public int stay;

        /**
         * Builds a bracketed, comma-joined list of pic and logs it with the other fields; for
         * example {"a","b"} gives "[a,b]", while a null or empty array gives "[]". Nothing is
         * returned, so the output exists only in the log.
         */
        public void printf() {
            String picUrl = "";
            if (pic != null) {
                for (int i = 0, num = pic.length; i < num; i++) {
                    // The first element starts the string so the list has no leading comma.
                    if(i == 0) {
                        picUrl = pic[i];
                    }
                    else {
                        picUrl += "," + pic[i];
                    }
                }
            }
            picUrl = "[" + picUrl + "]";
            // Written through LogUtil.e at error level under the tag "tag".
            LogUtil.e("tag", "id：" + id + "beginTime：" + begintime + "   endTime：" + endtime + "   picUrl：" + picUrl + "   stay：" + stay);
        }
    }
    public static class TaskFinishToast {
        public int taskType;
        public String award;
        public String taskName;
    }
    public static class tagUpdate {
        /// 升级信息
        public String appVerNumber;
        public String apkSize;
        public String appUpdateMsg;
        public String appDownloadUrl; // 升级下载地址
        public long noticeTime; //  通知时间，1970年开始计算到现在的毫秒值 (新旧版本都调这里)
        public int updateType; // 更新方式：0表示普通更新，1：大版本更新，2：强制更新
    }
    public static class ToolBarDetial {
        public String buttonName; //  底部按钮名称
        public String title; //  按钮打开页面的标题
        public String url; //  按钮点击后打开的URL
    }

    public static class ToolBar
    {
        public ToolBarDetial toolBar1; //  第一个按钮
        public ToolBarDetial toolBar2; // 第二个按钮
        public ToolBarDetial toolBar3; // 第三个按钮
    }

    public static class ShareConfig
    {
        public int IDShare;  //  是否有分享(0:无,1:有)
        public String Title; //  分享窗口标题
        public String Content; // 分享内容
        public String UrlQQHy;  // h5分享到QQ好友
        public String UrlQQZone;  // h5分享到QQ空间
        public String UrlWeixinHY;  // h5分享到微信好友
        public String UrlWeixinPYQ;  //  h5分享到微信朋友圈
        public String UrlSinaWeiBo;  //  h5分享到新浪微博
        public String Icon;  //  分享图标
        public String Pic;  //  分享图片
    }

    /**
     * Structured form of the toolbar; the toolBar1 to toolBar3 strings below are a separate,
     * name-only form.
     */
    public ToolBar toolBar; /// 底部按钮信息，最多3个
	public String accessToken;
	public String userId;
	public String nickName;
	public String avatar;
	public String balance;
    public String toolBar1; /// 底部按钮名称
    public String toolBar2; /// 底部按钮名称
    public String toolBar3; /// 底部按钮名称

    public String tokenId;

    public int noticeBar; /// 通知
    public int statusBar; /// 状态栏 (0:不返回, 1:返回)
    public int isNew; /// 是否显示新手任务(0:不显示/1：显示/2：去领取/3：已完成)
    public int isCanCode; /// 是否有活动
    public int viewFreshTime; // 我的页面信息刷新频率(分钟), 0:马上刷一次, -1:不用定时刷
	public String totalMoney; /// 总金额

    public tagUpdate appVerInfo;
    public String[] logOutNotes;
    public ShareConfig shareConfig;

    public List<WelcomeConfig> welcomePicConfig; /// 欢迎页信息
}
