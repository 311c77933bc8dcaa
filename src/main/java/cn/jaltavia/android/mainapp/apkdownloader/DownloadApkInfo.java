/*
 * Plain record that ties an app id to its display name, package name and local APK path; toString
 * leaves out the path.
 */
package cn.jaltavia.android.mainapp.apkdownloader;

/**
 *
 * 下载文件信息
 */
public class DownloadApkInfo {

	public String apkId;
	public String apkName;
	public String apkPage;
	public String apkLocalPath;

	@Override
	public String toString() {
		return "DownloadApkInfo [apkId=" + apkId + ", apkName=" + apkName + ", apkPage=" + apkPage + "]";
	}

}
