/*
 * Shows three task lists in a swipeable pager: download tasks, sign tasks and screenshot tasks, at
 * indices 0, 1 and 2. A title strip sits above the pager. A tap on the strip moves the pager, and
 * the pager's page-selected listener then highlights the title and calls loadPageData.
 * loadPageData fetches page 1 from the server only when that page's data is unloaded or stale.
 * Each request's success callback parses the JSON, stamps the page through changeStatus and hands
 * the list to the page view. NotifyManager events and a dialog for a task already in progress
 * update the pages from outside, and a touch-blocking overlay sits over everything while it is
 * shown.
 */
package cn.jaltavia.android.mainapp.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import cn.jaltavia.android.mainapp.R;
import cn.jaltavia.android.mainapp.base.ZKBaseActivity;
import cn.jaltavia.android.mainapp.cache.CacheData;
import cn.jaltavia.android.mainapp.model.tagDownTaskListData;
import cn.jaltavia.android.mainapp.model.tagPicTaskListData;
import cn.jaltavia.android.mainapp.model.tagSignTaskListData;
import cn.jaltavia.android.mainapp.utils.IntentUtil;
import cn.jaltavia.android.mainapp.utils.JsonUtil;
import cn.jaltavia.android.mainapp.utils.ZKUtils;
import cn.jaltavia.android.mainapp.view.CustomViewPager;
import cn.jaltavia.android.mainapp.view.DialogInterface;
import cn.jaltavia.android.mainapp.view.DialogManager;
import cn.jaltavia.android.mainapp.view.ViewPageDownTask;
import cn.jaltavia.android.mainapp.view.ViewPagePicTask;
import cn.jaltavia.android.mainapp.view.ViewPageSignTask;
import cn.jaltavia.android.mainapp.view.ViewPagerTitle;
import cn.jaltavia.android.mainapp.view.ViewPagerTitleCallBack;
import cn.jaltavia.android.mainapp.view.ViewTitle;

import com.brasarel.net.HttpRequest;
import com.brasarel.net.ReqErrorCode;
import com.brasarel.net.ReqService;
import com.brasarel.notify.NotifyListener;
import com.brasarel.notify.NotifyManager;
import com.brasarel.picViewer.ViewPagerAdapter;
import com.brasarel.utils.BaseUtils;
import com.brasarel.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 任务列表视图
 */
public class TaskListActivity extends ZKBaseActivity implements NotifyListener {

    /**
     * Set from the "titleBg" extra. Only values above 0 are applied as the title background, and 0
     * keeps the default. Because the field is static, the last opened instance's value is shared
     * by all instances.
     */
    public static int colorBg = 0;

	private ViewPagerTitle		 pageTitle;
	private ViewPageDownTask	 pageDown;
	private ViewPageSignTask	 pageSign;
	private ViewPagePicTask		 pagePic;
	private CustomViewPager		 viewPager;
	
	private ArrayList<View>      views;
	
	/**
	 * Time of the last successful load per page index, in milliseconds. A value of 0 is so far in
	 * the past that the first freshness check in loadPageData always treats the page as stale.
	 */
	public long[] time = {0, 0, 0};
	/**
	 * 1 means the page's data is loaded, and 0 means it must be fetched. This array is static and
	 * shared by all instances, while time is per instance.
	 */
	private static int[] dataStatus = {0, 0, 0};
	private int disIndex = 0;
    private ViewTitle            viewTitle;
    private RelativeLayout       toastRL;
    /**
     * The in-progress task from the latest download or sign list response. It is cleared on
     * give-up and by notifications 7 and 9.
     */
    private tagDownTaskListData.tagDoingTask inTask;

    @Override
	protected void initVariables() {
		if (getIntent()!=null) {
			String displayIndex = getIntent().getStringExtra("disIndex"); 
			if(TextUtils.isEmpty(displayIndex)) {
				disIndex = 0;
			} else {
				// For example, "1" selects the sign page, while "5" falls back to 0 because only 0
				// to 2 are page indices.
				disIndex = Integer.valueOf(displayIndex);
				if(disIndex > 2)disIndex = 0;
			}

            String strBg = getIntent().getStringExtra("titleBg");
            if (!TextUtils.isEmpty(strBg)) {
                colorBg = Integer.valueOf(strBg);
            } else {
                colorBg = 0;
            }
		}
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setContentView(R.layout.activity_task_list);
		// From here on, notifyMsg receives events until back() unregisters this activity.
		NotifyManager.getInstance().registerObserver(this);
        viewTitle = (ViewTitle)findViewById(R.id.title);
        viewTitle.initTitle(this, R.string.task_title);
        if (colorBg > 0) {
            viewTitle.customBgColor(colorBg);
        }
        viewPager = (CustomViewPager)findViewById(R.id.viewPager);
        pageTitle = (ViewPagerTitle)findViewById(R.id.pageTitle);
		// A title tap only moves the pager, and the pager listener below does the title highlight
		// and the data load. A tap on the current page therefore changes nothing.
		pageTitle.setData(new ViewPagerTitleCallBack() {
			@Override
			public void switchItem(int index) {
				super.switchItem(index);
				changePageContent(index);
			}
		}, new int[]{R.string.page_title_down, R.string.page_title_sign, R.string.page_title_pic});
		
		pageDown = new ViewPageDownTask(this);
		pageSign = new ViewPageSignTask(this);
		pagePic = new ViewPagePicTask(this);

		// The insertion order fixes the page indices 0, 1 and 2 that dataStatus, time and every
		// switch in this class rely on.
		views = new ArrayList<View>();
		views.add(pageDown);
		views.add(pageSign);
		views.add(pagePic);
		viewPager.setAdapter(new ViewPagerAdapter(views));
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {//页面变化时的监听器
			
			@Override
			public void onPageSelected(int position) {//页面选择响应函数
				changeTitle(position);
				loadPageData(position);
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {//滑动中。。。
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {//滑动状态改变
				
			}
		});
		toastRL = (RelativeLayout)findViewById(R.id.toastRL);
		toastRL.setVisibility(View.GONE);
		// 提示层显示时拦截所有触摸
		toastRL.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
	}

	@SuppressLint("NewApi")
	@Override
	protected void loadData() {
		// Called directly because selecting the already-current page fires no onPageSelected, so
		// page 0 would otherwise never load; the other pages load in onPageSelected.
		changeTitle(disIndex);
		changePageContent(disIndex);
		if (disIndex == 0) loadPageData(disIndex);
    }
	  
 	public void changeTitle(int page) {
		pageTitle.selectedTitle(page);
	}

 	public void changePageContent(int index) {
		viewPager.setCurrentItem(index);
	}
	
 	/**
 	 * Called from the success callbacks. It marks the page loaded and stamps the time that
 	 * loadPageData later compares against.
 	 */
 	public  void changeStatus(int page) {
		dataStatus[page] = 1;
		time[page] = System.currentTimeMillis();
	}

	@Override
    protected void onResume() {
		super.onResume();
		// Only the visible page is resumed, and the other two pages are not told.
		switch (viewPager.getCurrentItem()) {
		case 0:
			if(pageDown != null)pageDown.onResume();
			break;
		case 1:
			if(pageSign != null)pageSign.onResume();
			break;
		case 2:
			if(pagePic != null)pagePic.onResume();
			break;

		default:
			break;
		}
	}
	
 	/**
 	 * Compares the elapsed seconds with CacheData.ViewFreshTime. For example, with a limit of 60
 	 * and a last load 90 s ago, 90000/1000 = 90 > 60, so the status is reset, the page is cleared
 	 * and page 1 is requested with the loading indicator. Integer division truncates, so 60.9 s
 	 * counts as 60 and the page is not reloaded.
 	 */
 	private void loadPageData(int index) {
		long curtime = System.currentTimeMillis();
		if((curtime - time[index])/1000 > CacheData.ViewFreshTime) {
			dataStatus[index] = 0;
		}
		if(dataStatus[index] == 0) {
			switch (index) {
			case 0:
				pageDown.clearn();
				reqDownTaskList(1,true);//默认刷新第一页
				break;
			case 1:
				pageSign.clearn();
				reqSignTaskList(1, true);
				break;
			case 2:
				pagePic.clearn();
				reqPicTaskList(1, true);
				break;
			default:
				break;
			}
		}
	}
	    
 	/**
 	 * Can be null when no task is in progress or after a give-up.
 	 */
 	public tagDownTaskListData.tagDoingTask getDoingTask() {
		return inTask;
	}

	public void deleteDoingTask() {
		inTask = null;
	}

	//--------------------------------------------------------------------------
	//请求试玩赚任务列表
	public void reqDownTaskList(int pageIndex, final boolean isShowLoading) {
		if(isShowLoading) {
			dataStatus[0] = 0;
			startNetLoading("limitedTask/lst", 3);
		}
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("page", "" + pageIndex);
		// The parameter map goes through HttpRequest.getSendData. On success, data arrives as a
		// JSONObject.
		ReqService.getInstance().req(this,
				"http://api.taskapp.example/api/android/v1/limitedTask/lst",
				HttpRequest.getSendData(param, "YOUR_SIGN_KEY"),
				new AbstractRequestCallBack() {
					@Override
					public void onSuccess(Object data) {
						stopLoadingAnimByApi("limitedTask/lst");
						// A null result means the response could not be parsed into the list type.
						tagDownTaskListData list = JsonUtil.getObjFromeJSONObject((JSONObject)data, tagDownTaskListData.class);
						if(list != null) {
							// The field is overwritten even when the response has no in-progress
							// task, which clears any previous one.
							inTask = list.inTask;
							changeStatus(0);
							pageDown.addListdata(list);
						} else {
							ToastUtil.getInstance().showToast(R.string.toast_error_data_analyze, 0);
							if(!isShowLoading) pageDown.reqDataError();
						}
					}
					@Override
					public void onFail(int errorCode, String errorMessage, HttpRequest req) {
						super.onFail(errorCode, errorMessage, req);
						if(isShowLoading) {
							stopLoadingAnimByApi("limitedTask/lst");
							// Only a timeout offers the retry dialog, which uses the same loading
							// key and request. Other errors just stop the indicator.
							if(errorCode == ReqErrorCode.CODE_NETWORK_TIMEOUT) {
								ZKUtils.showTimeoutDialog("limitedTask/lst", 3, TaskListActivity.this,req);
							}
						}else{
							pageDown.reqDataError();
						}
					}
				});
	}

	/**
	 * Returns the device clock in seconds, not a time from the server.
	 */
	public long getServerTime() {
		return System.currentTimeMillis()/1000;
	}
	
 	//请求
	public void reqSignTaskList(int pageIndex, final boolean isShowLoading) {
		if(isShowLoading) {
			startNetLoading("signTask/lst", 3);
		}
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("page", "" + pageIndex);
		ReqService.getInstance().req(this,
				"http://api.taskapp.example/api/android/v1/signTask/lst",
				HttpRequest.getSendData(param, "YOUR_SIGN_KEY"),
				new AbstractRequestCallBack() {
					@Override
					public void onFail(int errorCode, String errorMessage, HttpRequest req) {
						super.onFail(errorCode, errorMessage, req);
						if(isShowLoading) {
							stopLoadingAnimByApi("signTask/lst");
							if(errorCode == ReqErrorCode.CODE_NETWORK_TIMEOUT) {
								ZKUtils.showTimeoutDialog("signTask/lst", 3, TaskListActivity.this,req);
							}
						}else{
							pageSign.reqDataError();
						}
					}
					@Override
					public void onSuccess(Object data) {
						stopLoadingAnimByApi("signTask/lst");
						tagSignTaskListData list = JsonUtil.getObjFromeJSONObject((JSONObject)data, tagSignTaskListData.class);
						if(list != null) {
							// The sign response writes the same field as the download response, so
							// whichever list loaded last decides the in-progress task.
							inTask = list.inTask;
							changeStatus(1);
							pageSign.addListdata(list);
						} else {
							ToastUtil.getInstance().showToast(R.string.toast_error_data_analyze, 0);
							if(!isShowLoading) pageSign.reqDataError();
						}
					}
				});
	}
	
	public void reqPicTaskList(int pageIndex, final boolean isShowLoading) {
		if(isShowLoading) {
			startNetLoading("screenshotsTask/lst", 3);
		}
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("page", "" + pageIndex);
		ReqService.getInstance().req(this,
				"http://api.taskapp.example/api/android/v1/screenshotsTask/lst",
				HttpRequest.getSendData(param, "YOUR_SIGN_KEY"),
				new AbstractRequestCallBack() {
					@Override
					public void onFail(int errorCode, String errorMessage, HttpRequest req) {
						super.onFail(errorCode, errorMessage, req);
						if(isShowLoading) {
							stopLoadingAnimByApi("screenshotsTask/lst");
							if(errorCode == ReqErrorCode.CODE_NETWORK_TIMEOUT) {
								ZKUtils.showTimeoutDialog("screenshotsTask/lst", 3, TaskListActivity.this,req);
							}
						}else{
							pagePic.reqDataError();
						}
					}
					@Override
					public void onSuccess(Object data) {
						stopLoadingAnimByApi("screenshotsTask/lst");
						// The screenshot list never touches inTask.
						tagPicTaskListData list = JsonUtil.getObjFromeJSONObject((JSONObject)data, tagPicTaskListData.class);
						if(list != null) {
							changeStatus(2);
							pagePic.addListdata(list);
						} else {
							ToastUtil.getInstance().showToast(R.string.toast_error_data_analyze, 0);
							if(!isShowLoading) pagePic.reqDataError();
						}
					}
				});
	}
	
	@Override
	public void back() {
		// While the overlay is up, the first back press only hides it. Otherwise, the sign
		// countdown is stopped and the observer is unregistered before the activity finishes.
		if(toastRL.getVisibility() == View.VISIBLE) {
			missGrabTip();
		} else {
			if(pageSign != null) {
				pageSign.stopCountdown();
			}
			NotifyManager.getInstance().unRegisterObserver(this);
			IntentUtil.finishActivity(this);
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag;
		// The back key is consumed so that back() decides between hiding the overlay and
		// finishing.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	@Override
	public void newUrl(String url, String title) {
		
	}

	@Override
	public void OnResumeRefresh(boolean isRefresh) {
	}
	    
	//获取消息
	@Override
	public void notifyMsg(int what, int arg1, int arg2, Object obj) {
		// what selects the event, and arg1 selects the page: 1 is download, 2 is sign and 3 is
		// screenshot. Event 2 marks an item deleted or signed, 6 removes an item, and 7 gives up a
		// task. Event 8 refreshes one screenshot item, and 9 clears a page and reloads its page 1.
		switch(what) {
			case 2:
				if(obj != null) {
					if(arg1 == 1) {if(pageDown != null)pageDown.deleteApp(obj.toString());}
					else if(arg1 == 2) {if(pageSign != null)pageSign.signFinish(obj.toString());}
				}
			break;
			case 6:
				if(arg1 == 1) {if(pageDown != null)pageDown.deleteApp(obj.toString());}
				else if(arg1 == 2) {if(pageSign != null)pageSign.deleteApp(Integer.valueOf(obj.toString()));}
				else if(arg1 == 3) {if(pagePic != null)pagePic.deleteApp(obj.toString());}
			break;
			case 7:
				if(inTask != null) inTask = null;
				if(arg1 == 1) {if(pageDown != null)pageDown.giveUpApp(Integer.valueOf(obj.toString()));}
				else if(arg1 == 2) {if(pageSign != null)pageSign.giveUpApp(Integer.valueOf(obj.toString()));}
				break;
			case 8:
				if (pagePic != null) {
					// obj carries two parts joined by "@%". For example, "a@%b" gives
					// refreshOneItem("a", "b").
					String[] temp = obj.toString().split("@%");
					pagePic.refreshOneItem(temp[0], temp[1]);
				}
				break;
			case 9:
				if(inTask != null) inTask = null;
				if(arg1 == 1) {
					if(pageDown != null) {
						pageDown.clearn();
						reqDownTaskList(1,true);
					}
				}
				else if(arg1 == 2) {
					if(pageSign != null) {
						pageSign.clearn();
						reqSignTaskList(1, true);
					}
				}
			break;
			default:
			break;
		}
	}


	//-----------------------------------------------------------------------------已有任务处理

	//显示正在做任务提醒，跳转原任务或者放弃
	public void showTaskDoingDialog(final int type, final int adAppId){
		final DialogManager dm=new DialogManager(this);
		dm.initDialog(1, new DialogInterface() {
			@Override
			public void clickLeftBtn() {
				super.clickLeftBtn();
				dm.cancelDialog();
				missGrabTip();
				giveUpTask(adAppId, type);
			}
			@Override
			public void clickRightBtn() {
				super.clickRightBtn();
				dm.cancelDialog();
				missGrabTip();
				goFinishTask(type, adAppId);
			}
			@Override
			public void back() {
				super.back();
				dm.cancelDialog();
			}
		});
		dm.typeTaskDoing();
		dm.showDialog();
	}
	
	//放弃任务
	public void giveUpTask(final int adAppId, final int type) {
		// type 1 is a download task and 2 is a sign task. On success, the page drops the item and
		// grabTask is called on it. The "task/giveup" key pairs the loading start and stop and the
		// timeout retry.
		startNetLoading("task/giveup", 1);
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("id", "" + adAppId);
		param.put("type", "" + type);
		ReqService.getInstance().req(this,
				"http://api.taskapp.example/api/android/v1/task/giveup",
				HttpRequest.getSendData(param, "YOUR_SIGN_KEY"),
				new AbstractRequestCallBack() {
					@Override
					public void onFail(int errorCode, String errorMessage, HttpRequest req) {
						super.onFail(errorCode, errorMessage, req);
						stopLoadingAnimByApi("task/giveup");
						if(errorCode == ReqErrorCode.CODE_NETWORK_TIMEOUT) {
							ZKUtils.showTimeoutDialog("task/giveup", 1, TaskListActivity.this,req);
						}
					}
					@Override
					public void onSuccess(Object data) {
						stopLoadingAnimByApi("task/giveup");
						if(inTask != null) inTask = null;
						if (type == 1) {
							if(pageDown != null) {
								pageDown.giveUpApp(adAppId);
								pageDown.grabTask();
							}
						} else if (type == 2) {
							if(pageSign != null) {
								pageSign.giveUpApp(adAppId);
								pageSign.grabTask();
							}
						} 
					}
				});
	}
	
	//跳转原任务
	public void goFinishTask(int type, int adAppId) {
		Bundle bd=new Bundle();
		bd.putString("adAppId", "" + adAppId);
		// A network type of 1 sends autoDown "1". Sign tasks get "0" regardless, because the else
		// branch overwrites it.
		if(BaseUtils.getCurrentNetTypeNew(this) == 1) {
			bd.putString("autoDown", "1");
		} else {
			bd.putString("autoDown", "0");
		}
		if (type == 1) {
			IntentUtil.startActivity(this, PlayTaskDetailActivity.class, bd);
		} else {
			bd.putString("autoDown", "0");
			IntentUtil.startActivity(this, SignTaskInforActivity.class, bd);
		}
	}
	
	//太快提示
	public void showGrabTip() {
		toastRL.setVisibility(View.VISIBLE);
	}
	
	public void missGrabTip() {
		toastRL.setVisibility(View.GONE);
	}

	public void noPlayData() {
		if(pageDown != null) pageDown.setNoDataVisible();
	}
	
	public void noSignData() {
		if(pageSign != null) pageSign.setNoDataVisible();
	}
}
