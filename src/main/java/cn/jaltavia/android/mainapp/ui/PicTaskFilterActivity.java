/*
 * Collects recent screenshots from the device image store on a background thread, shows them in a
 * grid, and hands the tapped one back to the caller. loadData starts the loading animation and a
 * ScanThread, which fills picData through getPicByFile and then posts an empty message.
 * handleMessage then either gives the list to the adapter or shows the noPic placeholder. Tapping
 * a cell stores its position in selected and calls back(), which returns the "path" and "rotate"
 * extras with RESULT_OK. Leaving without a tap returns the path "null" and rotation 0.
 */
package cn.jaltavia.android.mainapp.ui;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import cn.jaltavia.android.mainapp.R;
import cn.jaltavia.android.mainapp.adapter.PicFilterAdapter;
import cn.jaltavia.android.mainapp.base.ZKBaseActivity;
import cn.jaltavia.android.mainapp.cache.CacheData;
import cn.jaltavia.android.mainapp.utils.IntentUtil;
import cn.jaltavia.android.mainapp.utils.TimeUtil;
import cn.jaltavia.android.mainapp.utils.ZKPreferUtils;
import cn.jaltavia.android.mainapp.view.DialogInterface;
import cn.jaltavia.android.mainapp.view.DialogManager;
import cn.jaltavia.android.mainapp.view.ListViewResControler;
import cn.jaltavia.android.mainapp.view.ViewTitle;

import com.brasarel.utils.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class PicTaskFilterActivity extends ZKBaseActivity implements Handler.Callback {

	private ViewTitle title;
	private GridView gridView;
	private LinkedList<String> extens;
	/**
	 * Position of the tapped cell in picData; -1 means nothing was picked, which back() reports as
	 * the path "null".
	 */
	private int selected = -1;
	private Handler handler;
	private PicFilterAdapter adapter;
	private List<PicFilterAdapter.PicInfor> picData;
	private LinearLayout noPic;
	private Listener listener;
	@Override
	protected void initVariables() {
		// The Handler binds to the looper of the thread running initVariables, so the scan
		// thread's message is handled there by handleMessage.
		handler = new Handler(this);
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setContentView(R.layout.activity_picprocess);
		listener = new Listener();
		title = (ViewTitle)findViewById(R.id.title);
		title.initTitle(this, "选择截图");
		if (TaskListActivity.colorBg > 0) {
			title.customBgColor(TaskListActivity.colorBg);
		}
		gridView = (GridView)findViewById(R.id.grid);
		adapter = new PicFilterAdapter(this);
		gridView.setAdapter(adapter);
		// Whitelist compared against the upper-cased file suffix, so "a.jpg" becomes "JPG" and
		// matches.
		extens = new LinkedList<String>();
		extens.add("JPEG");
		extens.add("JPG");
		extens.add("PNG");
		// Filled only by the scan thread and read by handleMessage after that thread's completion
		// message.
		picData = new ArrayList<PicFilterAdapter.PicInfor>();
		gridView.setOnScrollListener(listener);
		gridView.setOnItemClickListener(listener);
		noPic = (LinearLayout)findViewById(R.id.noPic);
		noPic.setVisibility(View.GONE);		
	}

	@Override
	protected void loadData() {
		setData();
	}
	
	/**
	 * The scan runs off the calling thread; message 0 only signals that it finished, and
	 * handleMessage ignores its content.
	 */
	private class ScanThread extends Thread{
		@Override
		public void run() {
			getPicByFile();
			handler.sendEmptyMessage(0);
		}		
	}
	
	private void setData(){
		// This animation is stopped in handleMessage once the scan reports back.
		startNetLoading("", 2);
		ScanThread s = new ScanThread();
		s.start();
		
		 showTipDialog();
	}
	
	 /**
	  * Shows the screenshot tip unless the "galleryScreenshotTip" preference is already true; both
	  * ways of closing the dialog set the preference only when its checkbox is ticked.
	  */
	 public void showTipDialog(){
	 	boolean flag = ZKPreferUtils.getInstance().getBoolByKey("galleryScreenshotTip", false);
		if(!flag){
			 final DialogManager dm = new DialogManager(this);
			     dm.initDialog(8, new DialogInterface(){
					      @Override
					      public void back() {
						       super.back();
						        if (dm.getCheckBoxIsChecked()) {
						          ZKPreferUtils.getInstance().setBoolByKey("galleryScreenshotTip", true);//选中了  再也不提醒
						         }
						        dm.cancelDialog();
						      }

						      @Override
						      public void clickBtn() {
						       super.clickBtn();
						        if (dm.getCheckBoxIsChecked()) {
						          ZKPreferUtils.getInstance().setBoolByKey("galleryScreenshotTip", true);//选中了 再也不提醒
						         }
						        dm.cancelDialog();
						       }
						     });
			     dm.typeGarreryScreenshotTip();
			     dm.showDialog();
			}
		
	  }
	
	@Override
	public void newUrl(String url, String title) {
		
	}

	@Override
	public void OnResumeRefresh(boolean refreshFlag) {
		
	}
	
	@Override
	public void back() {
		// The caller tests for the string "null", not a null reference, to detect that nothing was
		// chosen.
		String path = "null";
		int rotate = 0;
		if(selected!=-1){
			path = picData.get(selected).path;
			rotate = picData.get(selected).rotate;
		}
		Intent intent = new Intent();
		intent.putExtra("path", path);
		intent.putExtra("rotate", rotate);
		setResult(RESULT_OK, intent);
		IntentUtil.finishActivity(this);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Routing the back key through back() makes sure the caller always receives a result.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
        	back();
        	return true;
        } else {
         return super.onKeyDown(keyCode, event);
        }
	}
	
	/**
	 * Keeps an image only if it was added within the last hour, its folder name is in
	 * CacheData.screenshotsDir, its pixel size equals the screen in either orientation, its suffix
	 * is in extens, and its add and modify times are at most 5 seconds apart.
	 */
	public void getPicByFile(){
		String[] columns = new String[] {
                MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID,
                MediaStore.Images.Media.TITLE, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATE_ADDED, MediaStore.Images.Media.DATE_MODIFIED
        };
		// Newest-modified first, so the grid lists the latest screenshots at the top.
		Cursor cursor = (getContentResolver()).query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns,null, null,MediaStore.MediaColumns.DATE_MODIFIED + " desc");
		if(cursor!=null){
			while (cursor.moveToNext()) {
				int colomnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME);
				int dataColomnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				int addColomnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_ADDED);
				int modiColomnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_MODIFIED);
				
				PicFilterAdapter.PicInfor infor = new PicFilterAdapter.PicInfor();
				
				String fName = cursor.getString(colomnIndex);
				String path = cursor.getString(dataColomnIndex);
				
				//跳过一小时前添加的图片
				long addTime = cursor.getLong(addColomnIndex);
				long modiTime = cursor.getLong(modiColomnIndex);
				LogUtil.e("tag", "add ==" + addTime+",modiTime==" +modiTime);
				// DATE_ADDED is in seconds, hence the division; an image added 4000 s ago exceeds
				// 3600 and is skipped, while an addTime of 0 is not filtered here.
				if(addTime!=0
						&& (System.currentTimeMillis()/1000 - addTime> 60*60)){
					LogUtil.e("tag", ">3600");
					continue;
				}
				LogUtil.e("tag", "add ==" + addTime+",modiTime==" +modiTime);				
				
				boolean flag = false;
				// Any exception here, such as a path with no parent, leaves flag false, so the
				// image is dropped.
				try {
					File file = new File(path); 
					File parent = file.getParentFile(); 
					String dir = parent.getName().toLowerCase(Locale.getDefault());
					// CacheData.screenshotsDir is set by PicTaskGalleryAty from the task detail;
					// while it is null no image passes.
					if(CacheData.screenshotsDir != null && CacheData.screenshotsDir.contains(dir)){
						infor.path = path; 
						flag = true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				boolean flagWH = false;
				if(flag){
					try {
						BitmapFactory.Options options = new BitmapFactory.Options();
						// Reads only the image's dimensions into options without decoding its
						// pixels.
						options.inJustDecodeBounds = true;
						BitmapFactory.decodeFile(path, options);
						int width = options.outWidth;
						int height = options.outHeight;
						
						// For a 1080x1920 screen, a 1920-wide by 1080-high image matches here and
						// is marked for a 90-degree turn.
						if(height == CacheData.screenWidth  && width == CacheData.screenHeight){ //横屏截图
							flagWH = true;
							infor.rotate = 90;
						}
						if(height == CacheData.screenHeight && width == CacheData.screenWidth){ //竖屏截图
							flagWH = true;
							infor.rotate = 0;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
                                           
				}
				
				// The suffix is whatever follows the last dot, so "shot.v2.png" gives "PNG".
				if(flagWH && fName.indexOf(".")>-1){
					String end = fName.substring(fName.lastIndexOf(".")+1, fName.length()).toUpperCase();
					if(extens.contains(end)){
						LogUtil.v("tag", "add====" + cursor.getLong(addColomnIndex) + "--------modfi====="+cursor.getLong(modiColomnIndex));
						printTime(ADD,fName,cursor.getLong(addColomnIndex));
						printTime(MODFI,fName,cursor.getLong(modiColomnIndex));		
						// For example, added 100 and modified 103 gives 3 and is kept, while an
						// image edited a minute after it was added is dropped.
						long cz = Math.abs(cursor.getLong(addColomnIndex) - cursor.getLong(modiColomnIndex));
						LogUtil.v("tag", "sc time==" + cz);				
						if(cz <= 5)									
							picData.add(infor);
					}
				}
			}
			cursor.close();
		}		
	}
	
	/**
	 * Type codes for printTime: ADD logs as the add time, any other value as the modified time.
	 */
	private final int ADD = 1;
	private final int MODFI = 2;
	
	private void printTime(int type, String fName, long time){
		if(type == ADD){
			LogUtil.v("tag", "fName==" + fName + " addtime=" + TimeUtil.getFormatTime(time,"yyyy-MM-dd HH:mm:ss"));
		}else{
			LogUtil.v("tag", "fName==" + fName + " modifiedTime=" + TimeUtil.getFormatTime(time,"yyyy-MM-dd HH:mm:ss"));
		}
	}
	
	private void showPic(){
		if(gridView != null){
			// Called only when new data arrives and when a scroll comes to rest, not during
			// flings.
			ListViewResControler.ShowListViewImg(gridView);
		}
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		// Runs after the scan thread has finished filling picData.
		stopLoadingAnim();
		if(picData.size()>0){
			adapter.setdata(picData);
			adapter.notifyDataSetChanged();
			showPic();
		}else{
			// With no matches the adapter gets no data and only the placeholder is shown.
			noPic.setVisibility(View.VISIBLE);
		}
		return true;		
	}
	
	class Listener implements AdapterView.OnItemClickListener,AbsListView.OnScrollListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// position indexes picData directly because the adapter was given that same list.
			selected = position;
			back();			
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				showPic();
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				break;
			}
		}		
	}
}
