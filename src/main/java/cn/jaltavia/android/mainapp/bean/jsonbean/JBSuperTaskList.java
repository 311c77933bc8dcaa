/*
 * List of super tasks, each giving an app's name, logo, description, total task money as a float,
 * a tag, status, certificate id and download address.
 */
package cn.jaltavia.android.mainapp.bean.jsonbean;

import java.util.List;

/**
 * 超级任务列表
 */

public class JBSuperTaskList {
//领取超级任务列表（红包）：任务ID ，任务名称，任务描述，title:图片地址，任务金额，子任务数量,任务状态
    public List<JBItemTask> list;

    public class JBItemTask {
        public int sId;
        public String appName;
        public String appLogo;
        public String appDesc;
        public float taskTotalMoney;
        public String tag;
        public int taskStatus;
        public String appCertificateId;
        public String downloadUrl;
    }
}
