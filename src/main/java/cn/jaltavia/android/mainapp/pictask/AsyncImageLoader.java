/*
 * Callers set each ImageView's tag to its url, call loadImage, and use a non-null result at once.
 * A null result means the image will be set later, by the callback. Requests for one url share a
 * single download through the waiting map. The url's entry is removed on success and on failure,
 * so a later call can start over.
 */
package cn.jaltavia.android.mainapp.pictask;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.brasarel.imageloader.ImageCallback;
import com.brasarel.imageloader.ImageManager;
import com.brasarel.imageloader.ImageOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 异步加载网络图片: 缓存(内存/文件)中有就直接返回, 否则返回 null 并在后台下载,
 * 下载完成后只有当 ImageView 的 tag 仍是该 url 时才设置图片.
 */
public class AsyncImageLoader {
    // 下载中的 url 和等它的 ImageView: ImageManager 丢弃同一 url 的重复请求, 所以到了一并设置
    private Map<String, List<ImageView>> waiting = new HashMap<String, List<ImageView>>();
    // 图片直接所在的列表(如画廊)的适配器: 图片到了让它重新取条目, 这时缓存命中
    private BaseAdapter adapter;

    public AsyncImageLoader(Context context) {
    }

    public Bitmap loadImage(final ImageView imageView, final String url) {
        Bitmap bitmap = ImageManager.getInstance().getBitmapFromNative(url);
        if (bitmap != null) {
            return bitmap;
        }
        // A download for this url is already running, so the view only joins its waiting list.
        if (waiting.containsKey(url)) {
            waiting.get(url).add(imageView);
            return null;
        }
        waiting.put(url, new ArrayList<ImageView>());
        waiting.get(url).add(imageView);
        // 0: 同时缓存到内存和文件
        ImageManager.getInstance().loadImage(new ImageOptions(url, 0, 0, 0, 0), new ImageCallback() {
            @Override
            public void OnSuccess(ImageOptions option, Bitmap bitmap) {
                // remove hands back the waiting views and frees the url at the same moment. A view
                // whose tag changed meanwhile, such as a recycled row now showing another url, is
                // left alone.
                for (ImageView view : waiting.remove(url)) {
                    if (url.equals(view.getTag())) {
                        view.setImageBitmap(bitmap);
                    }
                    if (view.getParent() instanceof AdapterView) {
                        // The last waiting view that sits inside an AdapterView sets the adapter.
                        // Refreshing that adapter makes its rows call loadImage again, and this
                        // time the cache has the image.
                        adapter = (BaseAdapter) ((AdapterView<?>) view.getParent()).getAdapter();
                    }
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void OnFailed(ImageOptions option, int errorCode) {
                // Waiting views get no image; the next loadImage for this url starts a new
                // download.
                waiting.remove(url);
            }

            @Override
            public void OnProgress(ImageOptions option, int progress) {
            }
        });
        return null;
    }
}
