/*
 * Full-screen dialog that places a captured screenshot next to an optional example picture and
 * uploads the screenshot on request. The constructor inflates the layout into itself, attaches it
 * over the activity's content and blocks touches to the views below. show must then supply the
 * bitmap, file path and task ids before submit is pressed, because upLoadPicToServer reads them.
 * Submitting locks both buttons until the upload callback either re-enables them for a retry or,
 * on success, closes the dialog and notifies observers. Closing through the button, the back key
 * or success deletes the screenshot file.
 */
package cn.jaltavia.android.mainapp.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jaltavia.android.mainapp.R;
import cn.jaltavia.android.mainapp.base.ZKBaseActivity;
import cn.jaltavia.android.mainapp.cache.CacheData;
import cn.jaltavia.android.mainapp.model.tagPic;
import cn.jaltavia.android.mainapp.pictask.PicUpCallback;
import cn.jaltavia.android.mainapp.pictask.PicUpload;
import cn.jaltavia.android.mainapp.utils.ScreenShotLogUtils;

import com.brasarel.imageloader.ImageCallback;
import com.brasarel.imageloader.ImageManager;
import com.brasarel.imageloader.ImageOptions;
import com.brasarel.notify.NotifyManager;
import com.brasarel.utils.BaseUtils;
import com.brasarel.utils.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ViewShotSuccess extends RelativeLayout {

	private ZKBaseActivity aty;
	private tagPic picData;
	private Button closeBtn;
	private Button submitBtn;
	private String submitTip;

	private ImageView exampleImage;
	private ImageView shotPicImage;
	private RelativeLayout exampleRL;
	private TextView tipTv;
	private boolean flag;
	private String filePath;
	private int pluggedPic;
	private String adAppId;
	private String jtTaskId;
	/**
	 * Token time in seconds; it is fixed at the first upload attempt and reused for every retry.
	 */
	private long time;
	/**
	 * True from a submit tap until a failure; while it is true, back is swallowed without closing
	 * the dialog.
	 */
	private boolean isSumbiting;

	public ViewShotSuccess(ZKBaseActivity context, String submitTip,
			tagPic picData) {
		super(context);

		aty = context;
		this.picData = picData;
		this.submitTip = submitTip;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// When a root is given and attach is set, inflate returns that root, so the view added to
		// the activity below is this layout itself.
		View view = inflater.inflate(R.layout.dialog_success, this);
		if (!flag) {
			flag = true;
			LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
			aty.addContentView(view, params);
		}
		RelativeLayout root = (RelativeLayout) view.findViewById(R.id.rl);
		// Swallow touches so the views underneath do not react
		root.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		init();
	}

	private void init() {
		tipTv = (TextView) findViewById(R.id.dialog_content);
		exampleRL = (RelativeLayout) findViewById(R.id.exampleRL);
		exampleImage = (ImageView) findViewById(R.id.exampleImage);
		shotPicImage = (ImageView) findViewById(R.id.shotPic);

		closeBtn = (Button) findViewById(R.id.dialog_btn);
		submitBtn = (Button) findViewById(R.id.submit);
		if (TextUtils.isEmpty(submitTip)) {
			tipTv.setVisibility(View.GONE);
		} else {
			tipTv.setText(Html.fromHtml(submitTip));
		}
		// Box size is the screen width minus BaseUtils.dip2px of 75. If that gives 225 on a 1080
		// px screen, w = 855, so each image box is 855/2 = 427 px wide and 855*5/6 = 712 px high
		// under integer division.
		int w = (CacheData.screenWidth - BaseUtils.dip2px(getContext(), 75));
		// The example box is hidden unless the picture has an http-prefixed URL and positive width
		// and height; short-circuiting checks picData for null before any field is read.
		if (picData == null || TextUtils.isEmpty(picData.imgUrl)
				|| picData.imgHeight <= 0 || picData.imgWidth <= 0
				|| !picData.imgUrl.startsWith("http")) {
			exampleRL.setVisibility(View.GONE);
		} else {
			ViewGroup.LayoutParams lp = exampleRL.getLayoutParams();
			lp.width = w / 2;
			lp.height = w * 5 / 6;
			exampleRL.setLayoutParams(lp);
			ImageManager.getInstance().loadImage(
					new ImageOptions(picData.imgUrl, 1, 0, 0, 0), imageCallback);
		}
		ViewGroup.LayoutParams lp1 = shotPicImage.getLayoutParams();
		lp1.width = w / 2;
		lp1.height = w * 5 / 6;
		shotPicImage.setLayoutParams(lp1);
		closeBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setMiss();
			}
		});
		submitBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Set before the upload starts so that a back press during it cannot close the
				// dialog; the gray background and waiting text show the locked state.
				isSumbiting = true;
				closeBtn.setClickable(false);
				submitBtn.setClickable(false);
				submitBtn.setBackgroundResource(R.drawable.bg_shape_but_click_gray);
				submitBtn.setText("提交截图中，请稍后");
				upLoadPicToServer();
			}
		});
	}

	/**
	 * If show was never called, filePath is null and new File throws NullPointerException, which
	 * the empty catch absorbs so the closing animation still runs. Nothing guards this method, so
	 * each call starts the animation again.
	 */
	public void setMiss() {
		try {
			File file = new File(filePath);
			if (file.exists()) {
				file.delete();
			}
		} catch (Exception e) {
		}
		Animation ani = AnimationUtils.loadAnimation(getContext(),
				R.anim.activity_zoom_out);
		ani.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				setVisibility(View.GONE);
			}
		});
		startAnimation(ani);
	}

	public boolean backKeyDown() {
		boolean consumed = false;
		if (this.getVisibility() == View.VISIBLE) {
			if (!isSumbiting) {
				setMiss();
			}
			// Back is consumed whenever the dialog is visible, even when an upload in progress
			// keeps it open.
			consumed = true;
		}
		return consumed;
	}

	ImageCallback imageCallback = new ImageCallback() {

		@Override
		public void OnSuccess(ImageOptions opt, Bitmap img) {
			exampleImage.setImageBitmap(img);
		}

		@Override
		public void OnProgress(ImageOptions opt, int progress) {
		}

		@Override
		public void OnFailed(ImageOptions opt, int errorCode) {
		}
	};

	public void show(int from, Bitmap shotPic, String filePath, String adAppId,
			String jtTaskId, int pluggedPic) {
		this.filePath = filePath;
		this.adAppId = adAppId;
		this.jtTaskId = jtTaskId;
		this.pluggedPic = pluggedPic;
		shotPicImage.setImageBitmap(shotPic);
		setVisibility(View.VISIBLE);
	}



	public void upLoadPicToServer() {
		if (time == 0)
			time = System.currentTimeMillis() / 1000;
		Map<String, String> pData = new HashMap<String, String>();
		pData.put("adAppId", adAppId);
		pData.put("jtTaskId", jtTaskId);
		pData.put("tokenTime", time + "");
		// Only pluggedPic 2 sends conUsb "1"; every other value, including the default 0 when show
		// was never called, sends "0".
		if (pluggedPic == 2) {
			pData.put("conUsb", "1");
		} else {
			pData.put("conUsb", "0");
		}
		List<String> picList = new ArrayList<String>();
		picList.add(filePath);
		// The screenshot goes up as a one-element list. OnSuccess casts its result to JSONObject,
		// so any other result type throws ClassCastException instead of finishing.
		PicUpload.getInstance().upLoadRes(pData, picList,
				"http://api.sample-host.example/api/android/v1/screenshotsTask/upload", 0,
				2, new PicUpCallback() {

					@Override
					public void OnSuccess(int arg0, int arg1, Object obj) {
						commentFinish((JSONObject) obj);
					}

					@Override
					public void OnProgress(int arg0, int arg1, int pos) {
					}

					@Override
					public void OnFaile(int arg0, int arg1, int errorType,
							String errorCode) {
						ScreenShotLogUtils.getInstance().saveLog(
								"up pic faile errorCode-> " + errorCode, true);
						// Restores what the submit tap changed so the user can retry or close; a
						// retry reuses the same tokenTime.
						isSumbiting = false;
						closeBtn.setClickable(true);
						submitBtn.setClickable(true);
						submitBtn
								.setBackgroundResource(R.drawable.selector_shape_red);
						submitBtn.setText("提交失败，重新提交");
					}
				});
	}

	/**
	 * Closes the dialog, which also deletes the screenshot file, shows a toast, deletes the
	 * ScreenShotLogUtils file and calls aty.back(). Observers then get code 8 with the ids joined
	 * by "@%", for example adAppId 12 and jtTaskId 34 give "12@%34".
	 */
	public void commentFinish(JSONObject aData) {
		setMiss();
		ToastUtil.getInstance().showToast("提交成功，请等待审核！", 0);
		ScreenShotLogUtils.getInstance().deleteFile();
		aty.back();
		NotifyManager.getInstance().notifyObservers(8, 0, 0,
				adAppId + "@%" + jtTaskId);
	}
}
