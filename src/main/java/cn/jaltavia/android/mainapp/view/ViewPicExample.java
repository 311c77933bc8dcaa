/*
 * Full-screen overlay that shows a sample picture for a tagPic. Construction inflates the layout,
 * adds it over the activity's content, sizes the image to fit the cached screen size and starts an
 * asynchronous load; the load's callback swaps the loading text for the bitmap. A touch on the
 * backdrop, a tap on close, or back while the overlay is visible all go through setMiss, which
 * plays a zoom-out animation and then hides the view. show makes the overlay visible again and
 * re-arms setMiss.
 */
package cn.jaltavia.android.mainapp.view;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jaltavia.android.mainapp.R;
import cn.jaltavia.android.mainapp.base.ZKBaseActivity;
import cn.jaltavia.android.mainapp.cache.CacheData;
import cn.jaltavia.android.mainapp.model.tagPic;

import com.brasarel.imageloader.ImageCallback;
import com.brasarel.imageloader.ImageManager;
import com.brasarel.imageloader.ImageOptions;
import com.brasarel.utils.LogUtil;

public class ViewPicExample extends RelativeLayout{

   /**
    * Field initialisers run before the constructor body, so this callback already exists when
    * init() passes it to loadImage. A failed load leaves the loading text showing.
    */
   ImageCallback imageCallback = new ImageCallback() {
	
	@Override
	public void OnSuccess(ImageOptions opt, Bitmap img) {
		loading.setVisibility(View.GONE);
		image.setScaleType(ImageView.ScaleType.FIT_XY);
		image.setImageBitmap(img);
	}
	
	@Override
	public void OnProgress(ImageOptions opt, int progress) {
	}
	
	@Override
	public void OnFailed(ImageOptions opt, int errorCode) {
	}
};
	
	private tagPic data;
	private ZKBaseActivity aty;
	private ImageView image;
	private TextView colseTv;
	private TextView loading;
	
	public ViewPicExample(ZKBaseActivity context,tagPic picData) {
		super(context);
		aty = context;
		data = picData;
		init();
	}
	
	private void init(){
		
		View view = LayoutInflater.from(aty)
				.inflate(R.layout.view_picexample, this);
		image = (ImageView) view.findViewById(R.id.image);
		colseTv = (TextView) view.findViewById(R.id.close);
		loading = (TextView) view.findViewById(R.id.loading);
		RelativeLayout  rl = (RelativeLayout) view.findViewById(R.id.rl);

		// Returning true consumes every touch on the backdrop, so any touch closes the overlay and
		// nothing beneath receives the event.
		rl.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				setMiss();
				return true;
			}
		});

		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		aty.addContentView(view, params);
		colseTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setMiss();
			}
		});
		setPicWH();
		ImageManager.getInstance().loadImage(new ImageOptions(data.imgUrl, 1, 0, 0, 0),imageCallback);
		
	}
	
	/**
	 * Compares aspect ratios as height over width. With a 1080x1920 screen (ratio 1.78) and a
	 * 1000x1000 picture (ratio 1.0), the screen is taller, so the width becomes 1080 and the
	 * height 1000*1.08 = 1080. A 500x2000 picture (ratio 4) takes the else branch: the height
	 * becomes 1920 and the width 500*0.96 = 480.
	 */
	private void setPicWH() {
		int pw = data.imgWidth;
		int ph = data.imgHeight;
		int sw = CacheData.screenWidth;
		int sh = CacheData.screenHeight;
		int newW, newH;
		// Fit the picture to the screen while keeping its aspect ratio
		if (sh * 1d / sw > ph * 1d / pw) {
			newW = sw;
			newH = (int) (ph * (sw * 1d / pw));
		} else {
			newH = sh;
			newW = (int) (pw * (sh * 1d / ph));
		}

		LogUtil.e("tag", "newH===" + newH + "----newW==" + newW);

		LayoutParams lp = (LayoutParams) image.getLayoutParams();
		lp.height = newH;
		lp.width = newW;
		image.setLayoutParams(lp);
	}
	
	public void show() {
		flag = false;
		setVisibility(View.VISIBLE);
	}

	/**
	 * Set once an exit animation has started, so repeated touches or back presses during it do not
	 * restart the animation; show clears it.
	 */
	private boolean flag;

	public void setMiss() {
		if (!flag) {
			flag = true;
			Animation ani=AnimationUtils.loadAnimation(getContext(),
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
	}
	
	/**
	 * Returns true while the overlay is visible, which includes the exit animation, because
	 * visibility only turns GONE when the animation ends.
	 */
	public boolean backKeyDown() {
		boolean consumed = false;
		if (this.getVisibility() == View.VISIBLE) {
			setMiss();
			consumed = true;
		}
		return consumed;
	}
}
