/*
 * A page of picture tasks grouped by app, where each app item carries its own subtask list with
 * status and type codes; totalPage and page hold the paging state.
 */
package cn.jaltavia.android.mainapp.model;

import java.util.List;

public class tagPicTaskListData {
    public static class tagPicTaskListPicItem {
        public String jtTaskId;
        public String jtDesc;
        public String jtAmount;
        public int jtStatus; /// 0:未完成; 1:进行中; 2:已完成
        public int taskType;   /// 任务类型：2:图片任务，3:标签任务，4:直接跳下载即完成
    }
    public static class tagPicTaskListAppItem {
        public String adId;
        public String appName;
        public String adLogo;
        public List<tagPicTaskListPicItem> subTask;
        public int adType; //  广告类型：0 APP广告, 1 证书广告
        public int taskTimes; //  代表领取这任务的人数
    }

    public List<tagPicTaskListAppItem> taskList;
    public int totalPage;
    public int page;

    /**
     * Zeroes totalPage and page and empties taskList in place, so holders of the same list see it
     * cleared; a null list stays null.
     */
    public void ClearData(){
        this.totalPage = 0;
        this.page = 0;

        if(null != this.taskList)
            this.taskList.clear();
    }
}
