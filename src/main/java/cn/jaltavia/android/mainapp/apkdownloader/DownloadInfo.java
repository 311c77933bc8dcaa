/*
 * Holds one part of a download: an id, its byte range, how much of it is done, the source url and
 * the local file. Only the completed size has a setter. The other fields are fixed when the object
 * is built, so progress is recorded by updating that single value.
 */
package cn.jaltavia.android.mainapp.apkdownloader;

/**
 * 下载线程信息: one part of a download, bytes [startPos, endPos] of url saved in localPath.
 */
public class DownloadInfo {

	private long threadId;
	private long startPos;
	private long endPos;
	/**
	 * The only mutable field, changed through setCompeleteSize.
	 */
	private long compeleteSize;
	private String url;
	private String localPath;

	public DownloadInfo(long threadId, long startPos, long endPos, long compeleteSize, String url, String localPath) {
		this.threadId = threadId;
		this.startPos = startPos;
		this.endPos = endPos;
		this.compeleteSize = compeleteSize;
		this.url = url;
		this.localPath = localPath;
	}

	public long getThreadId() {
		return threadId;
	}

	public long getStartPos() {
		return startPos;
	}

	public long getEndPos() {
		return endPos;
	}

	public long getCompeleteSize() {
		return compeleteSize;
	}

	public void setCompeleteSize(long compeleteSize) {
		this.compeleteSize = compeleteSize;
	}

	public String getUrl() {
		return url;
	}

	public String getLocalPath() {
		return localPath;
	}

	@Override
	public String toString() {
		// Lists every field on one line for logging.
		return "DownloadInfo [threadId=" + threadId + ", startPos=" + startPos + ", endPos=" + endPos
				+ ", compeleteSize=" + compeleteSize + ", url=" + url + ", localPath=" + localPath + "]";
	}

}
