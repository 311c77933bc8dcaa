/*
 * Flat record for one entry of a download task list: app identity, logo, reward text, task flags,
 * certificate id and download link.
 */
package cn.jaltavia.android.mainapp.model;

public class tagDownTaskListItem {
	public String adId;
	public String adLogo;
	public int sNumber;
	public String appName;
	public String taskAmount;
	public int isJtTask;
    public int isSignTask;
    public String appCertificateId;
    public String downloadLink;
    public int ingStatus;
    public String isPassLimit; //广告管理及禁止加入任务(0:否/1：是)
}
