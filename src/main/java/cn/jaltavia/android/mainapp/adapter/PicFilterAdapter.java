/*
 * Shows picture entries in a grid whose cells are sized from the screen width. Bitmaps live in a
 * shared memory cache keyed by path plus width. getView binds a cached bitmap directly; on a miss
 * it tags the image view with the path and shows a placeholder. The holder's doLoad reads that tag
 * and calls getBitFromSDCard, which decodes, optionally rotates, caches and then posts a LoadedRun
 * to this adapter's Handler. The LoadedRun hands the bitmap to the holder's callback. setdata
 * supplies the list; until it is called the grid has no items.
 */
package cn.jaltavia.android.mainapp.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.jaltavia.android.mainapp.R;
import cn.jaltavia.android.mainapp.cache.CacheData;
import cn.jaltavia.android.mainapp.utils.PicSelecteUtil;
import cn.jaltavia.android.mainapp.view.ListViewResControler;

import com.brasarel.imageloader.ImageCallback;
import com.brasarel.imageloader.ImageManager;
import com.brasarel.imageloader.ImageOptions;

import java.util.List;

public class PicFilterAdapter extends BaseAdapter {
    private List<PicInfor> data;
    private Context con;
    private  Handler handler;

    public PicFilterAdapter(Context con){

        this.con=con;
        // Handler() binds to the looper of the thread that constructs the adapter, and every
        // loaded bitmap is delivered on that thread.
        handler=new Handler();

    }
    /**
     * Stored by reference; null is accepted and makes getCount return 0.
     */
    public void setdata(List<PicInfor> data){
        this.data=data;
    }
    @Override
    public int getCount() {
        return data==null?0:data.size();
    }

    @Override
    public Object getItem(int position) {
        // There is no null check here, so it relies on getCount having returned 0 when no data is
        // set.
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        PicListHolder holder;
        if(view==null){
            holder=new PicListHolder();
            view= View.inflate(con, R.layout.picfilter_grid_item,null);


            holder.pic=(ImageView)view.findViewById(R.id.pic);

            holder.mark=(ImageView)view.findViewById(R.id.selected);

            view.setTag(holder);
        }
        else{
            holder=(PicListHolder)view.getTag();
        }
        PicInfor infor=data.get(position);
        holder.data=infor;


        // Example with a 1080-pixel screen: w = (1080-36)/3 = 348, while the cell is (1080-36)/2 =
        // 522 pixels square. It is w, not the cell size, that keys the cache and sets the load
        // width.
        ViewGroup.LayoutParams lp=holder.pic.getLayoutParams();
        int w=(CacheData.screenWidth-36)/3;
        lp.height=(CacheData.screenWidth-36)/2;
        lp.width=lp.height;
        holder.pic.setLayoutParams(lp);
        holder._imgWidth=w;

        // The key is the path with the width appended, for example "/a.jpg" and 348 give
        // "/a.jpg348".
        Bitmap bi=ImageManager.getInstance().getBitmapFromMemoryCache(infor.path+w);
        if(bi!=null) {
            // Clearing the tag on a hit makes doLoad skip this row. On a miss the path stays in
            // the tag for the later load.
            holder.pic.setTag(null);
            holder.pic.setImageBitmap(bi);
        }
        else{
            holder.pic.setTag(infor.path);
            holder.pic.setImageResource(R.drawable.loading_default);
        }

        return view;

    }
    private class PicListHolder extends ListViewResControler {
        private int _imgWidth;
        private PicInfor data;
        private ImageView pic;
        private ImageView mark;


        ImageCallback imageCallback=new ImageCallback() {
            @Override
            public void OnSuccess(ImageOptions opt,Bitmap img) {
                // A row rebound to another picture meanwhile keeps that one.
                if (img != null && img == ImageManager.getInstance().getBitmapFromMemoryCache(pic.getTag() + "" + _imgWidth)) {
                    pic.setScaleType(ImageView.ScaleType.FIT_XY);
                    pic.setImageBitmap(img);
                }
            }

            @Override
            public void OnProgress(ImageOptions opt,int progress) {
            }

            @Override
            public void OnFailed(ImageOptions opt,int errorCode) {
            }
        };
        @Override
        public void doLoad(){

            if(pic!=null&&pic.getTag()!=null){
                String path=pic.getTag().toString();
                if(!TextUtils.isEmpty(path)){
                    getBitFromSDCard(path, _imgWidth, imageCallback,data.rotate);
                }
            }


        }
    }

    /**
     * A rotate above 0 rotates the decoded bitmap before it is cached; 0 or a negative value keeps
     * it as decoded.
     */
    public static class PicInfor {
        public  String path;
        public int rotate;
    }
    /**
     * A cache hit skips decoding. On a miss, a successfully decoded (and possibly rotated) bitmap
     * is cached under path plus width. A LoadedRun is posted in every case, even with a null
     * bitmap.
     */
    public void getBitFromSDCard(String _savePath,int _imgWidth,ImageCallback callback,int rotate){
        Bitmap _bitmap= ImageManager.getInstance().getBitmapFromMemoryCache(_savePath+_imgWidth);
        if(_bitmap==null) {
            _bitmap=ImageManager.getInstance().getSDBitmap(_savePath,_imgWidth);
            if (_bitmap != null) {
                if (rotate > 0) {
                    _bitmap = PicSelecteUtil.rotaingImageView(rotate, _bitmap);
                }
                ImageManager.getInstance().addBitmapTOMemory(_savePath + _imgWidth, _bitmap);
            }
        }
        handler.post(new LoadedRun(callback, _bitmap));
    }
    /**
     * Runs on the Handler's thread. A null bitmap triggers no callback, so a failed decode leaves
     * the placeholder showing. On success, OnSuccess is passed null options.
     */
    public class LoadedRun implements Runnable {
        private ImageCallback _callback;

        private Bitmap _bitmap;

        public LoadedRun(ImageCallback cb,Bitmap bitmap) {
            _callback=cb;
            _bitmap=bitmap;
        }

        @Override
        public void run() {
            if (_bitmap!= null) {
                _callback.OnSuccess(null,_bitmap);
            }

        }
    }

}
