/*
 * A page of check-in tasks grouped by day, where each tagSignSubListItem holds a date value and
 * the tasks for it. It also carries the task in progress, reusing tagDownTaskListData's
 * tagDoingTask type, and an integer serverTime. totalPage and page hold the paging state.
 */
package cn.jaltavia.android.mainapp.model;

import java.util.List;

public class tagSignTaskListData {
    public static class tagSignTaskListItem {
        public int adId;
        public String appName;
        public String adLogo;
        public int ingStatus; /// 签到状态：0：未开始，1：进行中，2：已结束
        public String signAmount;
        public String appCertificateId;
        public boolean isFirst; // 是否为第一次签到任务（第一次签到需要到详情页面）
        public String downloadLink; // 证书下载链接(appCertificateId非0也表示是证书任务，但是证书下载链接可能为空)
    }
    public static class tagSignSubListItem {
        public int date; /// 此子标签组是按日期顺序排列的，日期值为当日零点的时间值
        public String dayIndex; /// 第几天： 0 今天，1 明天，2 后天
        public List<tagSignTaskListItem> subTask;
    }
    public List<tagSignSubListItem> taskList;  /// 签到任务信息
    public int totalPage;  /// 最大页数
    public int page; /// 当前页数	

    public tagDownTaskListData.tagDoingTask inTask;  /// 对应任务状态
    public int serverTime;

    /**
     * Resets both page counters and empties taskList in place; inTask and serverTime keep their
     * values.
     */
    public void ClearData(){
        this.totalPage = 0;
        this.page = 0;

        if(null != this.taskList)
            this.taskList.clear();
    }
}
