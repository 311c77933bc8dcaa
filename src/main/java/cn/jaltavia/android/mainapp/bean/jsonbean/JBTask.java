/*
 * Sub-task list response: inTask says which task, by type and id, the entries belong to, and list
 * holds the entries.
 */
package cn.jaltavia.android.mainapp.bean.jsonbean;

import java.util.List;

/**
 * 领取的子任务列表 json数据对应的对象
 *
 */
public class JBTask {
    public JBInTask inTask;
    public List<JBItemTask> list;

    public class JBInTask {
        /**
         * 1 新手
         * 2 签到
         * 3 超级
         */
        public int type;
        public int id;
    }

    /**
     * One sub-task entry; isSignTask and isJtTask are int flags, while isPassLimit arrives as a
     * string and must be compared as text.
     */
    public class JBItemTask {
        public int taskId;
        public String appName;
        public String download;
        public String img;
        public int state;
        public float taskAmount;
        /**
         * 判断是否是签到任务
         */
        public int isSignTask;
        public String appCertificateId;
        /**
         * 判断是否是聚推快
         */
        public int isJtTask;
        /**
         *  0 不需要限制次数
         */
        public String isPassLimit;

        public int sNumber;
        public int extId;
    }
}
