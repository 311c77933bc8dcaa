/*
 * Plain data holder for one download task's detail: app identity, download or certificate link,
 * reward text, steps, extra-reward note, failure toast and play time.
 */
package cn.jaltavia.android.mainapp.model;

public class JBDownTaskDetailInfo {
	public String adId;
	public String adLogo;
	public String taskAmount; // 任务报酬：0:03 代表0.3元
	public String appName;
    public String downloadLink;
    public String appCertificateId;
    public String taskSteps;
    public String extraRewardNote; // 满足额外奖励：玩游戏超过10分钟
    public String toastContent; // 任务未达成奖励的提示语
	public int playTime;  //游戏时间
}
