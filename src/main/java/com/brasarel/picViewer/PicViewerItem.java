/*
 * One page of the picture viewer: it inflates its own layout, sizes its ImageView from the
 * picture's dimensions and the screen size at construction, and fetches the bitmap only when
 * loadPic is called. A successful load marks the item so later calls do nothing, and a tap on the
 * page asks the owning viewer to close.
 */
package com.brasarel.picViewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.brasarel.imageloader.ImageCallback;
import com.brasarel.imageloader.ImageManager;
import com.brasarel.imageloader.ImageOptions;
import com.brasarel.utils.ResUtils;

/**
 * 图片播放器
 * 
 *
 */
public class PicViewerItem extends RelativeLayout {

    /**
     * 播放器是否有数据载体
     */
    private boolean hasBit;
    /**
     * 图片播放器视图
     */
    private ImageView pic;
    /**
     * 图片数据
     */
    private PicModel picData;
    /**
     * 屏幕宽度，单位：像素
     */
    private int w;
    /**
     * 屏幕高度，单位：像素
     */
    private int h;

    /**
     * 构造方法
     *
     * @param context
     *            上下文环境
     * @param viewer
     *            播放器父级对象
     * @param picData
     *            图片数据
     * @param w
     *            屏幕宽度，单位：像素
     * @param h
     *            屏幕高度，单位：像素
     */
    public PicViewerItem(Context context, PicViewer viewer, PicModel picData,
            int w, int h) {
        super(context);
        this.h = h;
        this.w = w;
        this.picData = picData;

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(ResUtils.getInstance().buildLayoutResId("fc_view_pic_viewer_item"), this);
        pic = (ImageView) findViewById(ResUtils.getInstance().buildResId("pic"));
        RelativeLayout root = (RelativeLayout) findViewById(ResUtils.getInstance().buildResId("root"));
        root.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                viewer.close();
            }
        });

        // Sizing happens before any bitmap arrives, so the page already has its final size while
        // the image is loading.
        setPicWH();
    }

    /**
     * 设置图片载体
     *
     * @param bit
     */
    public void setPic(Bitmap bit) {
        // FIT_XY stretches the bitmap to the size set by setWH, which was computed to keep the
        // picture's aspect ratio.
        pic.setScaleType(ImageView.ScaleType.FIT_XY);
        pic.setImageBitmap(bit);
    }

    /**
     * 设置图片显示宽高
     *
     * @param h
     *            单位：像素
     * @param w
     *            单位：像素
     */
    public void setWH(int h, int w) {
        // The argument order is height first, then width.
        LayoutParams lp = (LayoutParams) pic.getLayoutParams();
        lp.height = h;
        lp.width = w;
        pic.setLayoutParams(lp);
    }

    /**
     * 根据播放器宽高比和屏幕比例设置图片宽高
     *
     */
    private void setPicWH() {
        int picW = picData.Width;
        int picH = picData.Height;
        int w = this.w;
        int h = this.h;
        int lastW;
        int lastH;

        // Fits the picture inside the screen by comparing height-to-width ratios. With a 1080x1920
        // screen and an 800x600 picture, 1.78 > 0.75, so width is fixed at 1080 and height becomes
        // 810; a 500x1000 picture has ratio 2, so height is fixed at 1920 and width becomes 960.
        if (h * 1.0 / w > picH * 1.0 / picW) {
            lastW = w;
            lastH = (int) (picH * (lastW * 1.0 / picW));
        } else {
            lastH = h;
            lastW = (int) (picW * (lastH * 1.0 / picH));
        }

        setWH(lastH, lastW);
    }

    /**
     * 加载图片到载体上
     */
    public void loadPic() {
        // hasBit is set only on success, so after a failed load the next call, such as when the
        // page is selected again, tries again.
        if (!hasBit) {
            // The capped width from getW() is handed to the loader in the options.
            ImageOptions op = new ImageOptions(picData.Url, 0, 0, getW(), 0);
            ImageCallback cb = new ImageCallback() {
                @Override
                public void OnSuccess(ImageOptions op, Bitmap bit) {
                    hasBit = true;
                    setPic(bit);
                }

                @Override
                public void OnProgress(ImageOptions op, int progress) {

                }

                @Override
                public void OnFailed(ImageOptions op, int resultCode) {

                }
            };
            ImageManager.getInstance().loadImage(op, cb);
        }
    }

    /**
     * 获取加载宽度，不超过屏幕宽度
     *
     * @return
     */
    private int getW() {
        // Caps at screen width, e.g. a 2000-pixel-wide picture on a 1080-pixel screen gives 1080,
        // while a 600-pixel-wide one keeps 600.
        return picData.Width >= w ? w : picData.Width;
    }
}
