/*
 * Loads images through Picasso, either into an ImageView with one drawable used as both
 * placeholder and error image, or into a Target through the application instance.
 */
package cn.jaltavia.android.mainapp.utils;

import android.text.TextUtils;
import android.widget.ImageView;

import cn.jaltavia.android.mainapp.base.HongBoxApplication;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

/**
 * Picasso 加载网络图片
 */
public class ImgUtils {

	/**
	 * 空地址只显示默认图
	 */
	public static void loadImg(String url, ImageView iv, int defaultRes) {
		Picasso.with(iv.getContext()).load(TextUtils.isEmpty(url) ? null : url)
				.placeholder(defaultRes).error(defaultRes).into(iv);
	}

	public static void loadImg(String url, Target target) {
		// Unlike the ImageView overload, the url is passed through as given, so an empty string is
		// not mapped to null.
		Picasso.with(HongBoxApplication.getInstance()).load(url).into(target);
	}
}
