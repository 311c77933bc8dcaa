/*
 * Detail of one picture or HTML task: ids, title and description, reward amount, download or
 * certificate info, the jtDir string list, a submit hint and, in slPic, the required picture size
 * in pixels for selfie tasks.
 */
package cn.jaltavia.android.mainapp.model;

import java.util.List;

public class tagPicTaskDetaileInfo {	
    public String adId; /// all
    public String adLogo;
    public String jtTaskId;
    public String adUrl;	/// HTML任务时使用，左上角返回按钮跳转的URL   
    public String title; /// all
    public String docUrl; /// html任务时有效， a标签相应动作时，要打开的URL资源   
    public String jtDesc;
    public String downloadLink;
    public String appCertificateId;   // 证书ID：appCertificateId非0，代表时证书，且此值为证书ID(appName/appCertificateId有任一有效，则代表是证书任务）
    public String appName;
    public String jtAmount;
    public String taskSteps;	/// 任务描述
    public String jtDescUrl;
    public List<String> jtDir;
    public String submitTip; /// 提交内容提示，当任务是标签及获取内容时有效； 如果是标签则是内容最少提示；如果是获取内容，则是提交什么的提示
    public tagPic slPic;		/// 自拍任务提交的图片要求描述

}
