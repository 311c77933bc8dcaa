/*
 * Invitation screen payload split into four nested parts: the user's apprentice level, counts and
 * reward; the log, level and help page addresses; the logo, QR code and picture list; and the
 * share content with per-target settings. The nested classes are inner, not static, classes of
 * this type.
 */
package cn.jaltavia.android.mainapp.bean.jsonbean;

import java.util.List;

/**
 * 邀请json 数据 对应的对象
 */
public class JBInvitation {
    public JBGetApprentice userInfo;
    public JBUrlData urlData;
    public JBQrcodeInfo qrcodeInfo;
    public JBShareInfo shareInfo;

    public class JBGetApprentice {
        /**
         * 徒弟级别
         */
        public int level;
        /**
         * 一级徒弟个数
         */
        public int iNum1;
        /**
         * 二级徒弟个数
         */
        public int iNum2;
        /**
         * 直接收获的人民币
         */
        public float inviteReward;
        public String inviteUrl;
    }

    public class JBUrlData {
        public String logUrl;
        public String levelUrl;
        public String helpUrl;
    }

    public class JBQrcodeInfo {
        public String logo;
        public String qrcode;
        public List<String> bPic;
    }

    public class JBShareInfo {
        public String bgPic;
        public String smallPic;
        public String title;
        public String content;
        public int id;
        public int qqHyId;
        public String qqHyUrl;
        /**
         * Each share target has an id, a URL and a boolean field, and the prefixes are spelled
         * differently across one target's fields, e.g. wechtHyId beside wechatHyUrl.
         */
        public boolean qqHyBt;
        public int qqZoneId;
        public String qqZoneUrl;
        public boolean qqZoneBt;
        public int wechtHyId;
        public String wechatHyUrl;
        public boolean wechtHyBt;
        public int wechatPyqId;
        public String wechatPyqUrl;
        public boolean wechatPyqBt;
    }

}
