/*
 * Binds task entries to recommendation rows: app name, reward amount, icon, sign-in and screenshot
 * badges, and remaining-share state. Icons go through one AsyncImageLoader owned by the adapter.
 * Each image view is tagged with its URL and reset to a default icon before loading. The id stored
 * by setDoingTaskId decides which row shows the in-progress label in place of the gold block.
 * getView reads that id on every bind, so a change shows only once rows are rebound.
 */
package cn.jaltavia.android.mainapp.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jaltavia.android.mainapp.R;
import cn.jaltavia.android.mainapp.bean.jsonbean.JBTask;
import cn.jaltavia.android.mainapp.pictask.AsyncImageLoader;

import java.util.List;

public class HotRecommdAdapter extends BaseAdapter {
    private Context context;
    private AsyncImageLoader imageLoader;
    private List<JBTask.JBItemTask> listData;
    /**
     * This is an int field, so it starts at 0 until setDoingTaskId is called; a task whose taskId
     * is 0 matches it in the meantime.
     */
    private int doingTaskId;

    public HotRecommdAdapter(Context context, List<JBTask.JBItemTask> listData) {
        this.context = context;
        this.listData = listData;
        // This single loader serves the icon of every row this adapter binds.
        this.imageLoader = new AsyncImageLoader(context);
    }

    @Override
    public int getCount() {
        return listData.size();
    }

    @Override
    public Object getItem(int i) {
        return listData.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {

        HotRecommdViewHolder viewHolder;
        if(view == null){
            viewHolder = new HotRecommdViewHolder();

            view = LayoutInflater.from(context).inflate(R.layout.item_recommd, null);
            viewHolder.iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
            viewHolder.tv_title = (TextView) view.findViewById(R.id.tv_title);
            viewHolder.tv_sign_in = (TextView) view.findViewById(R.id.tv_sign_in);
            viewHolder.tv_screenshot = (TextView) view.findViewById(R.id.tv_screenshot);
            viewHolder.tv_residue = (TextView) view.findViewById(R.id.tv_residue);
            viewHolder.tv_no_residue = (TextView) view.findViewById(R.id.tv_no_residue);
            viewHolder.tv_money = (TextView) view.findViewById(R.id.tv_money);
            viewHolder.tv_doing_task = (TextView) view.findViewById(R.id.tv_doing_task);
            viewHolder.tv_zeroAmount = (TextView) view.findViewById(R.id.tv_zeroAmount);
            viewHolder.lin_gold = (LinearLayout) view.findViewById(R.id.gold);

            view.setTag(viewHolder);
        } else {
            viewHolder = (HotRecommdViewHolder) view.getTag();
        }

        final JBTask.JBItemTask item = listData.get(i);


        viewHolder.tv_title.setText(item.appName);
        // Concatenating with empty strings turns the amount into text before it reaches setText.
        viewHolder.tv_money.setText(""+item.taskAmount + "");

        String imgUrl = item.img;
        // The URL is stored on the view and the default icon is set first, so a recycled row never
        // keeps the previous row's picture.
        viewHolder.iv_icon.setTag(imgUrl);
        viewHolder.iv_icon.setImageResource(R.drawable.icon_def_app);

        if(!TextUtils.isEmpty(imgUrl)) {
            // A non-null bitmap is shown at once. A null return leaves the default icon in place
            // here.
            Bitmap bitmap = imageLoader.loadImage(viewHolder.iv_icon, imgUrl);
            if(bitmap != null) {
                viewHolder.iv_icon.setImageBitmap(bitmap);
            }
        }

        // Each badge is shown only when its flag is exactly 1; any other value hides it.
        viewHolder.tv_sign_in.setVisibility(item.isSignTask == 1 ? View.VISIBLE : View.GONE);
        viewHolder.tv_screenshot.setVisibility(item.isJtTask == 1 ? View.VISIBLE : View.GONE);
        // The remaining-count text is always set, but the checks below decide whether it is
        // visible.
        viewHolder.tv_residue.setText("剩" + item.sNumber + "份");

        // The in-progress label and the gold block are mutually exclusive: a row with the matching
        // taskId shows the label, and every other row shows the gold block.
        if (item.taskId==doingTaskId){
            viewHolder.tv_doing_task.setVisibility(View.VISIBLE);
            viewHolder.lin_gold.setVisibility(View.GONE);
        }else {
            viewHolder.tv_doing_task.setVisibility(View.GONE);
            viewHolder.lin_gold.setVisibility(View.VISIBLE);
        }

        // isPassLimit is a string compared with "1", and equals is called on the field itself.
        // When it is "1", only the full marker shows.
        if(item.isPassLimit.equals("1")) { // 满了
            viewHolder.tv_residue.setVisibility(View.GONE);
            viewHolder.tv_zeroAmount.setVisibility(View.GONE);
            viewHolder.tv_no_residue.setVisibility(View.VISIBLE);
        } else {// 显示剩余份数
            // Example: isPassLimit "0" with sNumber 0 shows the zero-amount view and hides both
            // the remaining count and the full marker. With sNumber 3, the text "剩3份" is shown
            // instead.
            if(item.sNumber == 0) {
                viewHolder.tv_zeroAmount.setVisibility(View.VISIBLE);
                viewHolder.tv_residue.setVisibility(View.GONE);
            } else { // 显示剩余份数
                viewHolder.tv_residue.setVisibility(View.VISIBLE);
                viewHolder.tv_zeroAmount.setVisibility(View.GONE);
            }

            viewHolder.tv_no_residue.setVisibility(View.GONE);
        }


        return view;
    }

    /**
     * Takes effect only when rows are next rebound, since getView reads this value while binding.
     */
    public void setDoingTaskId(int doingTaskId) {
        this.doingTaskId = doingTaskId;
    }


    class HotRecommdViewHolder {
        ImageView iv_icon;
        TextView tv_title;
        TextView tv_sign_in;
        TextView tv_screenshot;
        TextView tv_residue;
        TextView tv_no_residue;
        TextView tv_money;
        TextView tv_doing_task;
        TextView tv_zeroAmount;
        LinearLayout lin_gold;
    }
}
