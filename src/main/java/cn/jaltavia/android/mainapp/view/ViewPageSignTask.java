/*
 * A list page of sign-in tasks owned by TaskListActivity. It pages on scroll like the other task
 * pages and also refreshes itself once per day. Each load result restarts a one-shot Timer that
 * fires when the server clock reaches the next day. The timer thread posts message 1 to a Handler,
 * and handleMessage clears the list and requests page 1 again with the second argument true. The
 * owner must call stopCountdown to cancel a pending timer.
 */
package cn.jaltavia.android.mainapp.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.jaltavia.android.mainapp.R;
import cn.jaltavia.android.mainapp.adapter.ViewSignTaskListAdapter;
import cn.jaltavia.android.mainapp.model.tagSignTaskListData;
import cn.jaltavia.android.mainapp.ui.TaskListActivity;
import cn.jaltavia.android.mainapp.utils.TimeUtil;

import java.util.Timer;
import java.util.TimerTask;

public class ViewPageSignTask extends RelativeLayout implements Handler.Callback{

	private TaskListActivity aty;
	
	private ListView listView;
	private ListViewBottomLoadingUI moreUI;
	private ViewSignTaskListAdapter adapter;
	
	private boolean isLoadingFlag=true;
	private Listener listener;
	
	private Handler handler;
	private Timer timer;
	
	private LinearLayout noDataLL;

	public ViewPageSignTask(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public ViewPageSignTask(TaskListActivity aty){
		super(aty);
		this.aty=aty;
		LayoutInflater inflater = (LayoutInflater) aty
	             .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    inflater.inflate(R.layout.tasklist_signpage, this);
	    this.init();
	}
	
	private void init(){
		this.listView=(ListView)this.findViewById(R.id.extralist);
		this.moreUI=new ListViewBottomLoadingUI(this.listView);
		this.adapter=new ViewSignTaskListAdapter(this.aty);
		this.listView.setAdapter(this.adapter);
		this.listener=new Listener();
		this.listView.setOnScrollListener(this.listener);
		// Created inside the constructor's call chain, so it is bound to the thread that builds
		// this view. Timer callbacks reach the list through it instead of touching views from the
		// timer thread.
		this.handler=new Handler(this);
		this.noDataLL=(LinearLayout)this.findViewById(R.id.noDataLL);
	}
	
	/**
	 * adAppId must be a decimal integer string, because Integer.valueOf throws
	 * NumberFormatException otherwise.
	 */
	public void signFinish(String adAppId){
		if(this.adapter!=null){
			this.adapter.deleteSignFinish(Integer.valueOf(adAppId));
		}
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
	 * Page 1 clears the adapter before setData. The countdown is restarted on every result, so
	 * only the timer from the latest load is pending.
	 */
	public void addListdata(tagSignTaskListData data){
		this.isLoadingFlag=false;
		this.hideListViewLoadingUI();
		if(this.adapter!=null && this.listView!=null && data!=null){
			if(data.page==1){
				this.adapter.clear();
			}
			this.adapter.setMaxPage(data.totalPage);
			this.adapter.setData(data.taskList, data.page);
			this.showPic();
			this.startCountdown();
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
	
	public void stopCountdown(){
		if(this.timer!=null){
			this.timer.cancel();
			this.timer=null;
		}
	}
	
	/**
	 * Cancels any earlier timer first so two midnight refreshes cannot both fire. The value from
	 * TimeUtil.getTimeToTomorrow is the Timer delay in milliseconds, based on the activity's
	 * server time rather than the device clock.
	 */
	private void startCountdown(){
		if(this.timer!=null){
			this.timer.cancel();
			this.timer=null;
		}
		long time=TimeUtil.getTimeToTomorrow(aty.getServerTime());
		this.timer=new Timer();
		this.timer.schedule(new TimerTask() {
			@Override
			public void run() {
				ViewPageSignTask.this.handler.sendEmptyMessage(1);
			}
		}, time);
	}
	
	public void deleteApp(int adAppId){
		if(this.adapter!=null){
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
			if(ViewPageSignTask.this.isLoadingFlag){
				
			}
			else{
				// index equals the adapter count only when a row just past the last item is
				// visible. For example, 10 items with first 5 and 6 visible gives 10, which
				// requests the next page.
				int index=firstVisibleItem+visibleItemCount-1;
				if(ViewPageSignTask.this.adapter!=null && ViewPageSignTask.this.adapter.getCount()!=0 && index==ViewPageSignTask.this.adapter.getCount()){
					// This adapter tracks pages as getCurPage and getMaxPage, set by setData and
					// setMaxPage in addListdata.
					if(ViewPageSignTask.this.adapter.getCurPage()<ViewPageSignTask.this.adapter.getMaxPage()){
						int reqPage=ViewPageSignTask.this.adapter.getCurPage()+1;
						if(reqPage>1){
							ViewPageSignTask.this.showListViewLoadingUI();
							ViewPageSignTask.this.isLoadingFlag=true;
							ViewPageSignTask.this.aty.reqSignTaskList(reqPage,false);
						}
					}
				}
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if(scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
				ViewPageSignTask.this.showPic();
			}
		}
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		if(msg.what==1){
			if(ViewPageSignTask.this.adapter!=null){
				ViewPageSignTask.this.adapter.clear();
				aty.reqSignTaskList(1,true);
			}
		}
		return false;
	}
}
