/*
 * A loading overlay for an activity, created lazily on the first start call and then kept attached
 * to the activity's content. It has two modes. Web loading shows the bar as a width proportional
 * to a 0–100 progress. Net loading slides the bar across the screen back and forth until stopped.
 * Three full-screen layers consume touches only when interruptLevel matches their level (1, 2 or
 * 3), so level 0 lets every touch through. api records which request started net loading, so only
 * a matching stop call ends it.
 */
package cn.jaltavia.android.mainapp.view;

import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.jaltavia.android.mainapp.R;
import cn.jaltavia.android.mainapp.base.ZKBaseActivity;
import cn.jaltavia.android.mainapp.cache.CacheData;

public class ViewLoading {
    private ZKBaseActivity activity;
    private ImageView imgProgress;
    private TranslateAnimation slideIn, slideOut;
    private String api;
    private int interruptLevel;

    public ViewLoading(ZKBaseActivity activity) {
        this.activity = activity;
    }

    private boolean flag;
    private RelativeLayout firstRL, secondRL, thirdRL;

    /**
     * Runs once, guarded by flag. It attaches the inflated overlay with MATCH_PARENT on both axes,
     * so it covers the whole content area. Each touch listener reads interruptLevel when the touch
     * arrives, so a later startNetLoading or stop changes the blocking behavior without touching
     * the listeners.
     */
    private void init() {
        View view = LayoutInflater.from(activity).inflate(
                R.layout.view_hbxs_loading, null);
        this.imgProgress = (ImageView) view.findViewById(R.id.imgProgress);
        this.firstRL = (RelativeLayout) view.findViewById(R.id.firstInterrupt);
        this.secondRL = (RelativeLayout) view.findViewById(R.id.secondInterrupt);
        this.thirdRL = (RelativeLayout) view.findViewById(R.id.thirdInterrupt);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        activity.addContentView(view, params);
        flag = true;
        firstRL.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return interruptLevel == 1;
            }
        });
        secondRL.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return interruptLevel == 2;
            }
        });
        thirdRL.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return interruptLevel == 3;
            }
        });
    }

    /**
     * Makes the bar visible at zero width. Callers then drive its width through
     * changeLoadProgress.
     */
    public void startWebLoading() {
        if (!flag)
            init();
        imgProgress.setVisibility(View.VISIBLE);
        changeLoadProgress(0);
    }

    /**
     * Width is a linear share of the screen width. With screenWidth 1080 and progress 40, the
     * width is 432. The 1d factor forces floating-point math before truncation to int. Requires
     * init to have run, because imgProgress is null before that.
     */
    public void changeLoadProgress(int progress) {
        int width = CacheData.screenWidth;
        ViewGroup.LayoutParams lp = imgProgress.getLayoutParams();
        lp.width = (int) (width * progress * 1d / 100);
        imgProgress.setLayoutParams(lp);
    }

    private boolean stopFlag;

    /**
     * Each call replaces api and interruptLevel and builds fresh animations. slideIn moves the bar
     * from fully off the left edge to its resting place, and slideOut moves it off the right edge,
     * each over 3000 ms at constant speed. Each animation's end listener starts the other, making
     * a loop that runs until stopFlag is set.
     */
    public void startNetLoading(String api, int interruptLevel) {
        this.api = api;
        this.interruptLevel = interruptLevel;
        if (!flag)
            init();
        imgProgress.setVisibility(View.VISIBLE);
        slideIn = new TranslateAnimation(-CacheData.screenWidth, 0, 0, 0);
        slideIn.setDuration(3000);// 设置动画持续时间
        slideIn.setInterpolator(new LinearInterpolator());
        imgProgress.startAnimation(slideIn);
        slideOut = new TranslateAnimation(0, CacheData.screenWidth, 0, 0);
        slideOut.setDuration(3000);// 设置动画持续时间
        slideOut.setInterpolator(new LinearInterpolator());
        slideIn.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (!stopFlag)
                    imgProgress.startAnimation(slideOut);
            }
        });
        slideOut.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (!stopFlag)
                    imgProgress.startAnimation(slideIn);
            }
        });
        // Cleared after the first animation starts. The first end callback fires only after 3000
        // ms, so it sees false and the loop keeps going.
        stopFlag = false;
    }

    /**
     * Stops regardless of which api started loading and resets interruptLevel to 0, so the overlay
     * layers let touches through again. stopFlag is set before clearAnimation so that an end
     * callback fired by the cancellation does not restart the opposite slide.
     */
    public void stopLoadingAnim() {
        interruptLevel = 0;
        if (imgProgress != null) {
            stopFlag = true;
            imgProgress.clearAnimation();
            imgProgress.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Stops only if stopApi matches the api of the latest startNetLoading call. api is null until
     * startNetLoading has run, and then nothing matches.
     */
    public void stopLoadingAnim(String stopApi) {
        if (stopApi.equals(api)) {
            interruptLevel = 0;
            if (imgProgress != null) {
                stopFlag = true;
                imgProgress.clearAnimation();
                imgProgress.setVisibility(View.INVISIBLE);
            }
        }
    }
}
