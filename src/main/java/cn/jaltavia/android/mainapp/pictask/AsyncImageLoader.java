package cn.jaltavia.android.mainapp.pictask;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.brasarel.imageloader.ImageCallback;
import com.brasarel.imageloader.ImageManager;
import com.brasarel.imageloader.ImageOptions;

/**
 * 异步加载网络图片: 缓存(内存/文件)中有就直接返回, 否则返回 null 并在后台下载,
 * 下载完成后只有当 ImageView 的 tag 仍是该 url 时才设置图片.
 */
public class AsyncImageLoader {

    public AsyncImageLoader(Context context) {
    }

    public Bitmap loadImage(final ImageView imageView, final String url) {
        Bitmap bitmap = ImageManager.getInstance().getBitmapFromNative(url);
        if (bitmap != null) {
            return bitmap;
        }
        // 0: 同时缓存到内存和文件
        ImageManager.getInstance().loadImage(new ImageOptions(url, 0, 0, 0, 0), new ImageCallback() {
            @Override
            public void OnSuccess(ImageOptions option, Bitmap bitmap) {
                if (url.equals(imageView.getTag())) {
                    imageView.setImageBitmap(bitmap);
                }
            }

            @Override
            public void OnFailed(ImageOptions option, int errorCode) {
            }

            @Override
            public void OnProgress(ImageOptions option, int progress) {
            }
        });
        return null;
    }
}
