/*
 * A list page of download tasks owned by TaskListActivity. It loads pages on demand as the user
 * scrolls to the end and shows a no-data panel when the list is empty. The activity requests page
 * data and hands results back through addListdata, or through reqDataError on failure. Both reset
 * isLoadingFlag, which blocks further page requests while one is pending. Images in visible rows
 * are refreshed whenever new data arrives and whenever scrolling stops.
 */
package cn.jaltavia.android.mainapp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.jaltavia.android.mainapp.R;
import cn.jaltavia.android.mainapp.adapter.ViewDownTaskListAdapter;
import cn.jaltavia.android.mainapp.model.tagDownTaskListData;
import cn.jaltavia.android.mainapp.ui.TaskListActivity;

import com.brasarel.utils.LogUtil;

public class ViewPageDownTask extends RelativeLayout{

	private TaskListActivity aty;
	
	private ListView listView;
	private ListViewBottomLoadingUI moreUI;
	private ViewDownTaskListAdapter adapter;
	
	/**
	 * Starts true, so scrolling triggers no page request until the first addListdata or
	 * reqDataError call.
	 */
	private boolean isLoadingFlag=true;
	private Listener listener;
	
	private LinearLayout noDataLL;

	/**
	 * Leaves aty, listView, adapter and the rest null, so this constructor is only usable by code
	 * that never calls the list methods.
	 */
	public ViewPageDownTask(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public ViewPageDownTask(TaskListActivity aty){
		super(aty);
		this.aty=aty;
		LayoutInflater inflater = (LayoutInflater) aty
	             .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    inflater.inflate(R.layout.tasklist_downpage, this);
	    this.init();
	}
	
	private void init(){
		this.listView=(ListView)this.findViewById(R.id.downlist);
		this.moreUI=new ListViewBottomLoadingUI(this.listView);
		this.adapter=new ViewDownTaskListAdapter(this.aty);
		this.listView.setAdapter(this.adapter);
		this.listener=new Listener();
		this.listView.setOnScrollListener(this.listener);
		this.noDataLL=(LinearLayout)this.findViewById(R.id.noDataLL);
	}
	
	public void clearn(){
		if(this.adapter!=null){
			this.adapter.clear();
		}
	}
	
	public void giveUpApp(int adAppId){
		if(this.adapter!=null){
			this.adapter.giveUpTask(adAppId);
		}
	}
	
	public void grabTask(){
		if(this.adapter!=null){
			this.adapter.grab();
		}
	}
	
	public void onResume(){
	}
	
	/**
	 * Page 1 replaces the list, and any other page appends to it. The page counters saved here
	 * drive the next page request in Listener.onScroll. A null data still clears the loading state
	 * and hides the footer spinner.
	 */
	public void addListdata(tagDownTaskListData data){
		this.isLoadingFlag=false;
		this.hideListViewLoadingUI();
		if(this.adapter!=null && this.listView!=null && data!=null){
			if(data.curPage==1){
				this.adapter.clear();
			}
			this.adapter.setPageAll(data.maxPage);
			this.adapter.setPageCurrent(data.curPage);
			this.adapter.addnoJoinListData(data.taskList);
			this.showPic();
			if(this.adapter.getCount()>0){
				if(this.noDataLL.getVisibility()!=View.GONE){
					this.noDataLL.setVisibility(View.GONE);
				}
			}
			else{
				this.setNoDataVisible();
			}
		}
	}
	public void setNoDataVisible(){
		this.noDataLL.setVisibility(View.VISIBLE);
	}
	
	public void deleteApp(String adAppId){
		if(this.adapter!=null){
			LogUtil.e("tag", "down task finish delete appid=="+adAppId);
			this.adapter.deleteItem(adAppId);
		}
	}
	
	public void reqDataError(){
		this.isLoadingFlag=false;
		this.hideListViewLoadingUI();
	}
	
	private void hideListViewLoadingUI(){
		this.moreUI.hide();
	}
	private void showListViewLoadingUI(){
		this.moreUI.show();
	}
	
	private void showPic(){
		if(this.listView!=null){
			ListViewResControler.ShowListViewImg(this.listView);
		}
	}
	
	class Listener implements AbsListView.OnScrollListener{
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			if(ViewPageDownTask.this.isLoadingFlag){
				
			}
			else{
				// index is the position of the last visible row. It equals the adapter count only
				// when one row past the adapter's items is in view. For example, with 20 items,
				// first 15 and 6 visible, index is 20, which requests page current+1.
				int index=firstVisibleItem+visibleItemCount-1;
				if(ViewPageDownTask.this.adapter!=null && ViewPageDownTask.this.adapter.getCount()!=0 && index==ViewPageDownTask.this.adapter.getCount()){
					if(ViewPageDownTask.this.adapter.getPageCurrent()<ViewPageDownTask.this.adapter.getPageAll()){
						int reqPage=ViewPageDownTask.this.adapter.getPageCurrent()+1;
						// A current page of 0 gives reqPage 1, which is skipped, so page 1 is only
						// loaded by the activity itself.
						if(reqPage>1){
							ViewPageDownTask.this.showListViewLoadingUI();
							ViewPageDownTask.this.isLoadingFlag=true;
							ViewPageDownTask.this.aty.reqDownTaskList(reqPage,false);
						}
					}
				}
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if(scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
				ViewPageDownTask.this.showPic();
			}
		}
	}
}
