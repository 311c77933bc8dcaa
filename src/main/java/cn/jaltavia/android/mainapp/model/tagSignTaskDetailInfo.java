/*
 * Detail of a check-in task: app and reward info, play time, and signList, which holds one entry
 * per day index with its amount and claim status.
 */
package cn.jaltavia.android.mainapp.model;

import java.util.List;

public class tagSignTaskDetailInfo {
    public static class tagSignItem{
        public int dayIndex;
        public String signAmount;
        public int signStatus; // 0：今日不可领，1：可领，2：已领
    }

    public String adId;
    public String adLogo;
    public String taskAmount; // 任务报酬：0:03 代表0.3元
    public String appName;
    public String downloadLink;
    public String appCertificateId;
    public String taskSteps;
    public int playTime; //玩游戏时间
    public List<tagSignItem> signList;
}
