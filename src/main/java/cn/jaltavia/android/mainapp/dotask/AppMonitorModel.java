/*
 * One monitored app task as AppMonitorDao stores it: award data, required and played time, launch
 * time, report flag and task id.
 */
package cn.jaltavia.android.mainapp.dotask;

public class AppMonitorModel {
    public String appName;
    public String packageName;
    public int awardType; //0无参加任务，1表示红包任务，2表示签到任务
    public String award;

    //必须播放时间
    public int mustPlayTime;
    //已经播放的时间
    public int alreadyPlayTime;

    //今天是否已经向服务器汇报
    public int todayHasPlay;
    public long lanucherTime;

    //任务id
    public String adAppId;
}
