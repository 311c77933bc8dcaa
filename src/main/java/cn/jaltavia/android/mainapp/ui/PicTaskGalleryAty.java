/*
 * Shows one screenshot task, loading its details from a remote service using the adAppId and
 * jtTaskId intent extras. setData fills the views and stores the task's jtDir in
 * CacheData.screenshotsDir, which PicTaskFilterActivity uses as its folder filter. The choose
 * button opens that picker with request code 2. onActivityResult then loads the picked image,
 * rotates it if needed, saves a compressed copy and shows it in ViewShotSuccess. The click
 * listeners are only attached once data is set, so the handlers that read data run after the
 * detail has loaded.
 */
package cn.jaltavia.android.mainapp.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.jaltavia.android.mainapp.R;
import cn.jaltavia.android.mainapp.base.ZKBaseActivity;
import cn.jaltavia.android.mainapp.cache.CacheData;
import cn.jaltavia.android.mainapp.model.tagPicTaskDetaileInfo;
import cn.jaltavia.android.mainapp.utils.IntentUtil;
import cn.jaltavia.android.mainapp.utils.JsonUtil;
import cn.jaltavia.android.mainapp.utils.PicSelecteUtil;
import cn.jaltavia.android.mainapp.utils.ZKUtils;
import cn.jaltavia.android.mainapp.view.DialogInterface;
import cn.jaltavia.android.mainapp.view.DialogManager;
import cn.jaltavia.android.mainapp.view.ViewPicExample;
import cn.jaltavia.android.mainapp.view.ViewShotSuccess;
import cn.jaltavia.android.mainapp.view.ViewTitle;

import com.brasarel.imageloader.ImageCallback;
import com.brasarel.imageloader.ImageManager;
import com.brasarel.imageloader.ImageOptions;
import com.brasarel.net.HttpRequest;
import com.brasarel.net.ReqErrorCode;
import com.brasarel.net.ReqService;
import com.brasarel.notify.NotifyManager;
import com.brasarel.utils.BaseUtils;
import com.brasarel.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PicTaskGalleryAty extends ZKBaseActivity implements View.OnClickListener {

	// init intent data
	private String adAppId, jtTaskId;

	// init ui
	private ViewTitle title;

	private LinearLayout containerLL;

	private ImageView iconImage;

	private ScrollView rootContainerRL;

	private TextView nameTv, helpTv, taskAwardTv, finishStepTv, exampleBtn;

	private Button choosePicBtn;

	private ViewPicExample picExample;

	/**
	 * Only results whose arg1 is 1 are applied to the icon; progress and failures are ignored.
	 */
	ImageCallback asy = new ImageCallback() {
		@Override
		public void OnSuccess(ImageOptions opt, Bitmap bit) {
			if (opt.arg1 == 1) {
				iconImage.setImageBitmap(bit);
			}
		}

		@Override
		public void OnProgress(ImageOptions opt, int val) {
		}

		@Override
		public void OnFailed(ImageOptions opt, int code) {
		}
	};

	/**
	 * Bitmap from the last pick; savePic compresses this one.
	 */
	private Bitmap tempBit;

	private ViewShotSuccess viewShotSuccess;

	protected void initVariables() {
		// Without extras both ids stay null and are sent that way in the detail request.
		if (getIntent() != null) {
			adAppId = getIntent().getStringExtra("adAppId");
			jtTaskId = getIntent().getStringExtra("jtTaskId");
		}
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {

		setContentView(R.layout.activity_pic_gallery);
		// init title
		title = (ViewTitle) findViewById(R.id.title);
		title.initTitle(this, R.string.title_screenshotDesc);
		if (TaskListActivity.colorBg > 0) {
			title.customBgColor(TaskListActivity.colorBg);
		}
		rootContainerRL = (ScrollView) findViewById(R.id.rootContainer);
		// Kept invisible until setData has a parsed detail, so a failed load leaves an empty page.
		rootContainerRL.setVisibility(View.INVISIBLE);

		// init the main ui
		iconImage = (ImageView) findViewById(R.id.icon);
		helpTv = (TextView) findViewById(R.id.help);

		nameTv = (TextView) findViewById(R.id.name);
		taskAwardTv = (TextView) findViewById(R.id.rmb);
		finishStepTv = (TextView) findViewById(R.id.taskStep);

		exampleBtn = (TextView) findViewById(R.id.example);

		choosePicBtn = (Button) findViewById(R.id.choosePic);

		containerLL = (LinearLayout) findViewById(R.id.containerLL);
		 // Screens 480 px wide or less get 25 dp of side padding.
		 if (CacheData.screenWidth <= 480) {
			 int px = BaseUtils.dip2px(getApplicationContext(), 25);
			 containerLL.setPadding(px, 0, px, 0);
		 }
	}

	@Override
	protected void loadData() {

		// Uses the same tag and type as the timeout dialog in onFail, so a retry there matches
		// this request.
		startNetLoading("screenshotsTask/detail", 2);

		Map<String, String> pData = new HashMap<String, String>();

		pData.put("adAppId", adAppId);
		pData.put("jtTaskId", jtTaskId);

		ReqService.getInstance().req(this, "https://api.service.example/api/android/v1/screenshotsTask/detail",
				HttpRequest.getSendData(pData, "YOUR_REQUEST_KEY"), new AbstractRequestCallBack() {

					@Override
					public void onFail(int errorCode, String errorMessage, HttpRequest req) {
						super.onFail(errorCode, errorMessage, req);
						stopLoadingAnim();
						// 51 offers the timeout dialog and -1 treats the task as no longer available.
						// Any other failure just stops the loading animation.
						if(errorCode == ReqErrorCode.CODE_NETWORK_TIMEOUT){
							ZKUtils.showTimeoutDialog("screenshotsTask/detail",2, PicTaskGalleryAty.this,req);
						} else if (errorCode == -1) {
							taskDisable();
						}
					}

					@Override
					public void onSuccess(Object data) {
						stopLoadingAnim();

						// If parsing fails a toast is shown and the content stays hidden.
						tagPicTaskDetaileInfo info = JsonUtil.getObjFromeJSONObject((JSONObject) data,
								tagPicTaskDetaileInfo.class);
						if (info != null) {
							setData(info);
						} else {
							ToastUtil.getInstance().showToast(R.string.toast_error_data_analyze, 0);
						}

					}
				});
	}


	private tagPicTaskDetaileInfo data;

	private void setData(tagPicTaskDetaileInfo info) {
		// Kept for onClick and onActivityResult, which read its docUrl, slPic, submitTip, adId and
		// jtTaskId.
		data = info;
		//保存截图目录，供筛选截图时使用
		CacheData.screenshotsDir = data.jtDir; 
		
		rootContainerRL.setVisibility(View.VISIBLE);
		
		ImageOptions iconOps = new ImageOptions(info.adLogo, 1, 0, 0, 0);
		ImageManager.getInstance().loadImage(iconOps, asy);
		

		nameTv.setText(info.title);
		taskAwardTv.setText(info.jtAmount);
		finishStepTv.setText(Html.fromHtml(info.taskSteps));

		// Attaching listeners only here is what keeps onClick from running while data is still
		// null.
		choosePicBtn.setOnClickListener(this);
		helpTv.setOnClickListener(this);
		exampleBtn.setOnClickListener(this);

		// The example button stays visible only if slPic has an http URL and positive width and
		// height.
		if (info.slPic == null || TextUtils.isEmpty(info.slPic.imgUrl) || info.slPic.imgHeight <= 0
				|| info.slPic.imgWidth <= 0 || !info.slPic.imgUrl.startsWith("http")) {
			exampleBtn.setVisibility(View.GONE);
		}
		
		
	}

	private void taskDisable() {
		// Notifies observers with adAppId, then shows a dialog whose two actions both close it and
		// finish this screen.
		NotifyManager.getInstance().notifyObservers(6,
				3, 0, adAppId);
		final DialogManager dm = new DialogManager(this);
		dm.initDialog(2, new DialogInterface() {
			@Override
			public void back() {
				dm.cancelDialog();
				IntentUtil.finishActivity(PicTaskGalleryAty.this);
			}

			@Override
			public void clickBtn() {
				dm.cancelDialog();
				IntentUtil.finishActivity(PicTaskGalleryAty.this);
			}

		});
		dm.typeTaskDisable();
		dm.showDialog();
	}

	protected void onActivityResult(int requestCode, int resultCode, android.content.Intent intent) {
		// Request code 2 is the one used by the choosePic button; a path of "null" means the
		// picker closed without a choice.
		if (resultCode == RESULT_OK && requestCode == 2) {
			String path = intent.getExtras().getString("path");
			if (!path.equals("null")) {
				int rotate = intent.getExtras().getInt("rotate");
				tempBit = getPicFromSD(path, rotate);
				if (tempBit != null) {
					picSavePath = savePic();
					if (TextUtils.isEmpty(picSavePath)) {
						ToastUtil.getInstance().showToast("保存图片失败，请重新截图", 0);
					} else {
						if (viewShotSuccess == null) {
							// Created once with the current data and reused for every later pick.
							viewShotSuccess = new ViewShotSuccess(this, data.submitTip, data.slPic);
						}
						viewShotSuccess.show(3, tempBit, picSavePath, data.adId, data.jtTaskId, 0);
					}
				} else {
					ToastUtil.getInstance().showToast(R.string.get_picresource_fail, 0);
				}
			}
		}
	}

	
	/**
	 * Returns null when neither the memory cache nor storage yields a bitmap; rotate 0 returns it
	 * unchanged.
	 */
	private Bitmap getPicFromSD(String path,int rotate){
		// The cache holds the unrotated decode, so a cached bitmap is rotated like a freshly loaded one.
		Bitmap _bitmap = ImageManager.getInstance().getBitmapFromMemoryCache(path);
		if(_bitmap == null){
			_bitmap = ImageManager.getInstance().getSDBitmap(path);
		}
		if(_bitmap != null && rotate > 0){
			_bitmap = PicSelecteUtil.rotaingImageView(rotate, _bitmap);
		}
		return _bitmap;
	}


	@Override
	public void back() {
		IntentUtil.finishActivity(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			// Open overlays take the back key first; every back press is consumed, either closing
			// an overlay or the screen.
			if (picExample != null && picExample.backKeyDown()) {
				return true;
			} else if (viewShotSuccess != null && viewShotSuccess.backKeyDown()) {
				return true;
			} else {
				back();
				return true;
			}
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void newUrl(String url, String title) {
	}

	@Override
	public void OnResumeRefresh(boolean refreshFlag) {
	}

	private String picSavePath;

	/**
	 * Returns the saved path, and the caller treats an empty result as a failed save.
	 */
	public String savePic() {
		String picName = PicSelecteUtil.getPhotoFileName();

		int rBytes = tempBit.getRowBytes();
		int height = tempBit.getHeight();
		// Estimated pixel bytes: a 1080x1920 ARGB_8888 bitmap has 4320 bytes per row, giving 4320
		// × 1920 = 8,294,400 bytes, about 8100 KB.
		int total = rBytes * height;

		// saveFile receives 100 by default, or 200 when the screen is taller than 1280 px and the
		// bitmap exceeds 1536 KB, as in the example above.
		int dKb = 100;
		if (CacheData.screenHeight > 1280) {
			if (total / 1024 > 1536) { // 1.5M
				dKb = 200;
			}
		}

		return PicSelecteUtil.saveFile(picName, tempBit, dKb);
	}

	@Override
	public void onClick(View v) {
		// help opens WebActivity on docUrl, example lazily creates the preview, and choosePic
		// opens the picker whose result onActivityResult handles.
		switch (v.getId()) {
		case R.id.help:
			Bundle extras = new Bundle();
			extras.putString("url", data.docUrl);
			extras.putString("title", "如何完成截图任务");
			IntentUtil.startActivity(this, WebActivity.class, extras);
			break;
		case R.id.example:
			if (picExample == null) {
				picExample = new ViewPicExample(this, data.slPic);
			}
			picExample.show();
			picExample.startAnimation(AnimationUtils.loadAnimation(this, R.anim.activity_zoom_in));
			break;
		case R.id.choosePic:
			IntentUtil.startActivityForResult(this, PicTaskFilterActivity.class, 2, null);
			break;
		}
	}
}
