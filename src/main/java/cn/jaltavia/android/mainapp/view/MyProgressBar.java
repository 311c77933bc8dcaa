/*
 * Plays a twelve-frame loading animation in an overlay added to an activity's content, and can
 * block touches beneath it. A Timer thread sends the frame index to a Handler every 100 ms, and
 * the Handler sets that frame on the image. init adds the overlay once, on the first start or
 * intercept call.
 */
package cn.jaltavia.android.mainapp.view;

import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.jaltavia.android.mainapp.R;

import com.brasarel.base.BaseActivity;

import java.util.Timer;
import java.util.TimerTask;

public class MyProgressBar {

	private BaseActivity activity;
	private int[] resid;
	/**
	 * Set once init has added the overlay, so later calls reuse it.
	 */
	private boolean flag;
	private boolean interceptFlag;
	private Timer timer;
	private RelativeLayout rl;
	private ImageView imageView;
	private Handler handler;
	private int index;

	public MyProgressBar(BaseActivity activity) {
		this.activity = activity;
		handleMsg();
		resid = new int[] { R.drawable.progress_1, R.drawable.progress_2, R.drawable.progress_3, R.drawable.progress_4, R.drawable.progress_5, R.drawable.progress_6, R.drawable.progress_7, R.drawable.progress_8,
				R.drawable.progress_9, R.drawable.progress_10, R.drawable.progress_11, R.drawable.progress_12 };
	}

	private void handleMsg() {
		// Created in the constructor, so the handler runs on the constructing thread's looper;
		// that must be the UI thread for the image updates.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (imageView != null)
					imageView.setBackgroundResource(resid[msg.what]);
			}
		};
	}

	private void init() {
		 View view =
	                LayoutInflater.from(activity).inflate(R.layout.view_loading, null);
			
	        imageView = (ImageView) view.findViewById(R.id.anim);
	        
	        RelativeLayout focus=(RelativeLayout)view.findViewById(R.id.focuse);
	        focus.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Consuming touches while interceptFlag is true stops them reaching views
					// under the overlay.
					return interceptFlag;
				}
			});
	        RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
	        activity.addContentView(view, params);
			flag = true;
	}

	public void startLoadingAnim() {
		if (!flag) {
			init();
		}
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				handler.sendEmptyMessage(index);
				index++;
				// Cycles 0 to 11, one frame per 100 ms, so a full turn takes 1.2 s; index is not
				// reset on stop, so a restart resumes mid-cycle.
				if (index > 11)
					index = 0;
			}
		}, 0, 100);
		imageView.setVisibility(View.VISIBLE);
	}

	public void setInterceptFlag(boolean interflag) {
		if (!flag) {
			init();
			// Blocking touches without a start adds the overlay with the image hidden.
			imageView.setVisibility(View.INVISIBLE);
		}
		interceptFlag = interflag;
	}

	public void StopLoadingAnim() {
		interceptFlag = false;
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (imageView != null)
			imageView.setVisibility(View.INVISIBLE);
	}

}
