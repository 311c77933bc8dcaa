/*
 * Level list for the invite-to-earn screen: one entry per level with money, condition, privilege
 * and progress, plus the current level and a note.
 */
package cn.jaltavia.android.mainapp.bean.jsonbean;

import java.util.List;

/**
 * 邀请赚钱json 数据 对应的对象
 */
public class JBInvitationLevelLst {
    public List<JBLevelInfo> list;
    public int currentLv;
    public String privilege;
    public String noteTitle;
    public String noteDesc;

    public class JBLevelInfo {
        public int lv;
        public int lvMoney;
        public String condition;
        public String privilege;
        public String progressNumber;
        public int progressRate;
        public int lvStatus;
    }
}
