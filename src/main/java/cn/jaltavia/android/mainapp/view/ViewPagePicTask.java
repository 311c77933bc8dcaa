/*
 * A list page of picture tasks owned by TaskListActivity, using the same paging scheme as the
 * other task pages. Scrolling to the end requests the next page through reqPicTaskList.
 * addListdata or reqDataError re-enables paging and hides the footer spinner. changeList collects
 * distinct app ids passed to setUpdateAppId and is emptied by clearn along with the adapter.
 * refreshOneItem and deleteApp forward single-item changes to the adapter.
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
import cn.jaltavia.android.mainapp.adapter.ViewPicTaskListAdapter;
import cn.jaltavia.android.mainapp.model.tagPicTaskListData;
import cn.jaltavia.android.mainapp.ui.TaskListActivity;

import java.util.ArrayList;
import java.util.List;

public class ViewPagePicTask extends RelativeLayout{

	private TaskListActivity aty;
	
	private ListView listView;
	private ListViewBottomLoadingUI moreUI;
	private ViewPicTaskListAdapter adapter;
	
	private List<String> changeList;
	
	/**
	 * Starts true, so no page request fires from scrolling until the first load result or error
	 * arrives.
	 */
	private boolean isLoadingFlag=true;
	private Listener listener;
	
	private LinearLayout noDataLL;

	public ViewPagePicTask(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public ViewPagePicTask(TaskListActivity aty){
		super(aty);
		this.aty=aty;
		LayoutInflater inflater = (LayoutInflater) aty
	             .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    inflater.inflate(R.layout.tasklist_picpage, this);
	    this.init();
	}
	
	private void init(){
		this.listView=(ListView)this.findViewById(R.id.picList);
		this.moreUI=new ListViewBottomLoadingUI(this.listView);
		this.adapter=new ViewPicTaskListAdapter(this.aty);
		this.listView.setAdapter(this.adapter);
		this.listener=new Listener();
		this.listView.setOnScrollListener(this.listener);
		this.noDataLL=(LinearLayout)this.findViewById(R.id.noDataLL);
	}
	
	/**
	 * Keeps ids unique, so repeated calls with the same id add one entry. The list is created on
	 * first use and stays null until then.
	 */
	public void setUpdateAppId(String adAppId){
		if(this.changeList==null){
			this.changeList=new ArrayList<String>();
			this.changeList.add(adAppId);
		}
		else{
			if(!this.changeList.contains(adAppId)){
				this.changeList.add(adAppId);
			}
		}
	}
	
	public void clearn(){
		if(this.changeList!=null){
			this.changeList.clear();
		}
		if(this.adapter!=null){
			this.adapter.clear();
		}
	}
	
	public void onResume(){
	}
	
	/**
	 * data.page == 1 clears old rows, so a page-1 reload replaces the list, while later pages
	 * append. totalPage and page are stored on the adapter and read back in onScroll to decide
	 * whether another page exists.
	 */
	public void addListdata(tagPicTaskListData data){
		this.isLoadingFlag=false;
		this.hideListViewLoadingUI();
		if(this.adapter!=null && this.listView!=null && data!=null){
			if(data.page==1){
				this.adapter.clear();
			}
			this.adapter.setPageAll(data.totalPage);
			this.adapter.setPageCurrent(data.page);
			this.adapter.addListData(data.taskList);
			this.showPic();
			// The empty panel tracks the adapter's count after the merge, not the size of this
			// page.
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
			this.adapter.deleteItem(adAppId);
		}
	}
	
	public void refreshOneItem(String adAppId,String jtTaskId){
		if(this.adapter!=null){
			this.adapter.picTaskVerify(adAppId,jtTaskId);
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
			if(ViewPagePicTask.this.isLoadingFlag){
				
			}
			else{
				// index is the last visible position and matches the adapter count only when one
				// row past the last item is showing. For example, 30 items with first 25 and 6
				// visible gives 30, which triggers the request.
				int index=firstVisibleItem+visibleItemCount-1;
				if(ViewPagePicTask.this.adapter!=null && ViewPagePicTask.this.adapter.getCount()!=0 && index==ViewPagePicTask.this.adapter.getCount()){
					// Requests page current+1 only while pages remain. isLoadingFlag is set before
					// the request so that further scroll events do nothing until the result comes
					// back.
					if(ViewPagePicTask.this.adapter.getPageCurrent()<ViewPagePicTask.this.adapter.getPageAll()){
						int reqPage=ViewPagePicTask.this.adapter.getPageCurrent()+1;
						if(reqPage>1){
							ViewPagePicTask.this.showListViewLoadingUI();
							ViewPagePicTask.this.isLoadingFlag=true;
							ViewPagePicTask.this.aty.reqPicTaskList(reqPage,false);
						}
					}
				}
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Images are refreshed only when scrolling settles, not during a fling.
			if(scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
				ViewPagePicTask.this.showPic();
			}
		}
	}
}
