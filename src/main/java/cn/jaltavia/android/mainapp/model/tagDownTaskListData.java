/*
 * Holds one page of download tasks, its paging counters and the user's task in progress, and can
 * reset itself for reuse.
 */
package cn.jaltavia.android.mainapp.model;

import java.util.ArrayList;

public class tagDownTaskListData {
	public static class tagDoingTask{
		public int id;
		public int type; //  0表示无任务，1表示图片任务，2表示下载任务，3表示签到任务
	}
	public tagDoingTask inTask;  /// 对应任务状态
	public int maxPage;  /// 最大页数
	public int curPage; /// 当前页数	
	public ArrayList<tagDownTaskListItem> taskList;  /// 下载任务信息

	/**
	 * Zeroes both page counters and empties taskList in place, keeping the same list object; a
	 * null list stays null and inTask is left as it is.
	 */
	public void ClearData(){
		this.maxPage = 0;
		this.curPage = 0;

		if(null != this.taskList)
			this.taskList.clear();
	}

}
