/*
 * Full-screen image browser that inflates its layout into itself, places itself over the given
 * activity's content, and pages through a list of PicModel entries with one PicViewerItem per
 * picture. The constructor builds everything and plays a zoom-in animation. init wires the
 * ViewPager so that each selected page updates the "n/total" tip and asks its item to load, which
 * keeps images unloaded until their page is shown. Tapping the background or a picture plays a
 * zoom-out animation, after which the viewer hides and removes itself from its parent.
 */
package com.brasarel.picViewer;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brasarel.utils.ResUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片查看器
 * 
 *
 */
public class PicViewer extends RelativeLayout {

    /**
     * view数组，播放器列表
     */
    private PicViewerItem[] items;
    /**
     * 播放器内部列表
     */
    private ArrayList<View> views;

    /**
     * 播放列表
     */
    private List<PicModel> pic;
    /**
     * 当前播放位置
     */
    private int index;

    /**
     * 播放器列表视图
     */
    private ViewPager viewPager;
    /**
     * 当前播放位置提示
     */
    private TextView tip;// 分页

    /**
     * 总图片数量
     */
    private int picNumber;

    /**
     * 构造方法
     *
     * @param activity
     *            activity实例，需要将播放器添加进去
     * @param pic
     *            播放数据
     * @param index
     *            播放开始位置
     * @param w
     *            屏幕宽度，单位：像素
     * @param h
     *            屏幕高度，单位：像素
     */
    public PicViewer(Activity activity, List<PicModel> pic, int index, int w, int h) {
        super(activity);
        // With no pictures the constructor stops here, so nothing is inflated and the view is
        // never added to the activity.
        if (pic == null || pic.size() < 1) {
            return;
        }
        picNumber = pic.size();
        // A start index past the end falls back to the first picture, e.g. index 7 with 5 pictures
        // starts at 0.
        this.index = index >= picNumber ? 0 : index;
        this.pic = pic;

        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating into this view must come first because init and the click wiring below look up
        // child views by id.
        inflater.inflate(ResUtils.getInstance().buildLayoutResId("fc_view_pic_viewer"), this);

        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        // Added as extra content, so the viewer sits on top of the activity's existing views and
        // fills the screen area they occupy.
        activity.addContentView(this, lp);
        init(w, h);
        RelativeLayout root = (RelativeLayout) findViewById(ResUtils.getInstance().buildResId("root"));
        // Tapping the background closes the viewer directly, without the visibility check that
        // close performs.
        root.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dismiss();
            }
        });
        Animation ani = AnimationUtils.loadAnimation(activity,
                ResUtils.getInstance().buildAnimResId("activity_zoom_in"));
        startAnimation(ani);
    }

    /**
     * 关闭播放器，带动画
     *
     * @return
     */
    public boolean close() {
        // Returns true only when the viewer was visible and a dismissal was started, so callers
        // can tell whether a close request was consumed.
        if (isVisible()) {
            dismiss();
            return true;
        }
        return false;
    }

    /**
     * 查看器是否已经显示在当前栈中
     *
     * @return
     */
    private boolean isVisible() {
        return getVisibility() == View.VISIBLE;
    }

    /**
     * 关闭查看器，带动画，动画结束后从布局中剔除
     */
    private void dismiss() {
        Animation ani = AnimationUtils.loadAnimation(getContext(),
                ResUtils.getInstance().buildAnimResId("activity_zoom_out"));
        ani.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {

            }

            @Override
            public void onAnimationRepeat(Animation arg0) {

            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                // Hiding and detaching wait for the zoom-out to finish so the animation plays on a
                // view still in the layout.
                setVisibility(View.GONE);
                ViewGroup parent = (ViewGroup) getParent();
                if (parent != null) {
                    parent.removeView(PicViewer.this);
                }
            }
        });
        startAnimation(ani);
    }

    /**
     * 布局，列表初始化，播放器初始化
     *
     * @param w
     *            屏幕宽度
     * @param h
     *            屏幕高度
     */
    private void init(int w, int h) {
        tip = (TextView) findViewById(ResUtils.getInstance().buildResId("tip"));
        viewPager = (ViewPager) findViewById(ResUtils.getInstance().buildResId("viewPager"));
        views = new ArrayList<>();
        if (picNumber > 0) {
            items = new PicViewerItem[picNumber];
            // With a single picture the page tip is hidden; otherwise it shows one-based position
            // over total, e.g. index 1 of 5 reads 2/5.
            if (picNumber <= 1) {
                tip.setVisibility(GONE);
            } else {
                tip.setText((index + 1) + "/" + picNumber);
            }
            // All items are created up front, but each only sizes itself here; its image is
            // fetched later through loadPic.
            for (int i = 0; i < picNumber; i++) {
                items[i] = new PicViewerItem(getContext(), this, pic.get(i),
                        w, h);
                views.add(items[i]);
            }
            viewPager.setAdapter(new ViewPagerAdapter(views));
            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrollStateChanged(int arg0) {
                }

                @Override
                public void onPageScrolled(int arg0, float arg1, int arg2) {
                }

                @Override
                public void onPageSelected(int index) {
                    changeTip(index);

                    loadPic(index);
                }
            });
            viewPager.setCurrentItem(index);

            // The starting page is loaded directly; later pages load only when the listener
            // reports them selected.
            loadPic(index);
        }

    }

    /**
     * 加载播放器位置的图片
     *
     * @param index
     *            播放器位置
     */
    private void loadPic(int index) {
        // Repeated calls for the same page are cheap because the item skips loading once it holds
        // a bitmap.
        items[index].loadPic();
    }

    /**
     * 更改位置提示器数字
     *
     * @param index
     *            即将显示的位置提示器
     */
    private void changeTip(int index) {
        tip.setText((index + 1) + "/" + picNumber);
    }
}
