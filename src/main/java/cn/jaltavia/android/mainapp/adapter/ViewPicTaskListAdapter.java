/*
 * Adapter for a ListView of picture-task apps. Each row shows an app's first sub-task with its
 * reward, and shows the app's other sub-tasks as extra item views below it. Pages are appended
 * with addListData, and the caller keeps pageAll and pageCurrent here. deleteItem and
 * picTaskVerify change the same shared list and then redraw. getView binds a recycled holder; when
 * the logo is not cached locally it stores the logo URL in the icon's tag, and the holder's doLoad
 * later fetches it. Tapping an unfinished row opens one of three task screens, chosen by the
 * sub-task's type.
 */
package cn.jaltavia.android.mainapp.adapter;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jaltavia.android.mainapp.R;
import cn.jaltavia.android.mainapp.model.tagPicTaskListData;
import cn.jaltavia.android.mainapp.ui.PicTaskGalleryAty;
import cn.jaltavia.android.mainapp.ui.PicTaskInforActivity;
import cn.jaltavia.android.mainapp.ui.PicTaskWebShotAty;
import cn.jaltavia.android.mainapp.ui.TaskListActivity;
import cn.jaltavia.android.mainapp.utils.IntentUtil;
import cn.jaltavia.android.mainapp.view.ListViewResControler;
import cn.jaltavia.android.mainapp.view.ViewPicTaskItem;

import com.brasarel.imageloader.ImageCallback;
import com.brasarel.imageloader.ImageManager;
import com.brasarel.imageloader.ImageOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * 类的描述：看图-任务列表项目ListView适配器<br>
 * 内容摘要：列表项目，显示任务列表，查看</br>
 */

public class ViewPicTaskListAdapter extends BaseAdapter {

    /**
     * The hosting screen, used to inflate rows, read colours, build sub-task views and start task
     * activities.
     */
    private TaskListActivity aty;
    /**
     * Can become null when addListData receives a null list, which is why most methods first check
     * for null.
     */
    private List<tagPicTaskListData.tagPicTaskListAppItem> data = new ArrayList<tagPicTaskListData.tagPicTaskListAppItem>();
    /**
     * Resolved once in the constructor; gray marks a finished task description and black an open
     * one.
     */
    private int gray, black;

    /**
     * 构造函数
     *
     * @param app 任务列表界面
     */
    public ViewPicTaskListAdapter(TaskListActivity app) {
        aty = app;
        Resources res = aty.getResources();
        gray = res.getColor(R.color.gray_12);
        black = res.getColor(R.color.black);
    }

    /* (非 Javadoc)
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public int getCount() {
        return data != null ? data.size() : 0;
    }

    /* (非 Javadoc)
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public Object getItem(int position) {
        // Returns null when the list is null or empty; otherwise the position is passed straight
        // to the list.
        return data != null && data.size() > 0 ? data.get(position) : null;
    }

    /* (非 Javadoc)
     * @see android.widget.Adapter#getItemId(int)
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Paging state kept for the caller; the adapter itself only resets it to zero in clear.
     */
    private int pageAll;
    private int pageCurrent;

    public int getPageAll() {
        return pageAll;
    }

    public void setPageAll(int pageAll) {
        this.pageAll = pageAll;
    }

    public int getPageCurrent() {
        return pageCurrent;
    }

    public void setPageCurrent(int pageCurrent) {
        this.pageCurrent = pageCurrent;
    }

    /**
     * <p> addListData </p>
     * 追加数据
     *
     * @param list void
     */
    public void addListData(List<tagPicTaskListData.tagPicTaskListAppItem> list) {
        // Two non-null lists are merged by appending. Otherwise, a null list clears and drops the
        // current data, so getCount returns 0. A null current list is replaced by the given list
        // object itself, not by a copy.
        if (data != null && list != null) {
            data.addAll(list);
        } else {
            if (data != null)
                data.clear();
            data = list;
        }

        notifyDataSetChanged();
    }

    /**
     * <p> deleteItem </p>
     * 删除已完成的广告任务
     *
     * @param adAppId
     */
    public void deleteItem(String adAppId) {
        if (data == null || data.size() == 0)
            return;

        // The match is removed after the loop, because removing inside a for-each over the same
        // list would throw ConcurrentModificationException. Only the first item with a matching
        // adId is removed.
        tagPicTaskListData.tagPicTaskListAppItem delItem = null;
        for (tagPicTaskListData.tagPicTaskListAppItem item : data) {
            if (item.adId.equals(adAppId)) {
                delItem = item;
                break;
            }
        }

        if (delItem != null) {
            data.remove(delItem);
            notifyDataSetChanged();
        }
    }

    /**
     * <p> picTaskVerify </p>
     * 任务已验证，设置UI显示
     *
     * @param adAppId
     * @param jtTaskId
     */
    public void picTaskVerify(String adAppId, String jtTaskId) {
        if (data == null || data.size() == 0)
            return;

        // Stops at the first sub-task whose id matches; if no app or sub-task matches, nothing
        // changes and no redraw happens.
        for (tagPicTaskListData.tagPicTaskListAppItem app : data) {
            if (app.adId.equals(adAppId)) {
                for (tagPicTaskListData.tagPicTaskListPicItem item : app.subTask) {
                    if (item.jtTaskId.equals(jtTaskId)) {
                        // getView reads this status on the row's first sub-task, so a value of 1
                        // redraws that row in its finished state.
                        item.jtStatus = 1;
                        notifyDataSetChanged();
                        return;
                    }
                }
            }
        }
    }

    /**
     * <p> clear </p>
     * 清除所有数据
     */
    public void clear() {
        if (data != null)
            data.clear();

        // Resets both page counters together with the list.
        pageAll = pageCurrent = 0;

        notifyDataSetChanged();
    }

    /* (非 Javadoc)
     * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
     */

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        // Standard holder pattern: a new row is inflated and its views looked up once, and later
        // calls reuse them through the view's tag.
        PicTaskHolder hv = null;
        if (view == null) {
            hv = new PicTaskHolder();
            view = View.inflate(aty, R.layout.list_task_picpage_item, null);
            hv.taskList = (LinearLayout) view.findViewById(R.id.LL);
            hv.awardLL = (LinearLayout) view.findViewById(R.id.award);
            hv.icon = (ImageView) view.findViewById(R.id.icon);
            hv.name = (TextView) view.findViewById(R.id.appName);
            hv.taskDesc = (TextView) view.findViewById(R.id.taskName);
            hv.award = (TextView) view.findViewById(R.id.rmb);
            hv.tvjia = (TextView) view.findViewById(R.id.tv_jia);
            hv.tvyuan = (TextView) view.findViewById(R.id.tv_yuan);
            hv.status = (TextView) view.findViewById(R.id.taskDoing);
            hv.tv_high_price_task = (TextView) view.findViewById(R.id.tv_high_price_task);
            hv.tv_only_one_times = (TextView) view.findViewById(R.id.tv_only_one_times);
            hv.tv_many_times = (TextView) view.findViewById(R.id.tv_many_times);
            hv.click = (RelativeLayout) view.findViewById(R.id.rl);
            // The original background is saved while it is still untouched. A finished row clears
            // its background, and a reused row needs this copy to restore it.
            hv.clickBg = hv.click.getBackground();
            view.setTag(hv);
        } else
            hv = (PicTaskHolder) view.getTag();

        // The position this holder now shows; doLoad compares against it to drop images that
        // arrive for an older position.
        hv.index = position;

        final tagPicTaskListData.tagPicTaskListAppItem item = data.get(position);
        // The app must have at least one sub-task; the first one supplies the row's description,
        // status, reward and click target.
        final tagPicTaskListData.tagPicTaskListPicItem pt = item.subTask.get(0);
        hv.name.setText(item.appName);
        hv.taskDesc.setText(pt.jtDesc);
        //1一次性任务；其他为可重复任务
        if (item.taskTimes == 1) {
            hv.tv_only_one_times.setVisibility(View.VISIBLE);
            hv.tv_many_times.setVisibility(View.GONE);
        } else {
            hv.tv_only_one_times.setVisibility(View.GONE);
            hv.tv_many_times.setVisibility(View.VISIBLE);
        }
        // 广告类型(0-普通广告,1-高价任务广告)
        hv.tv_high_price_task.setVisibility(item.adType == 1 ? View.VISIBLE : View.GONE);
        // 任务状态：(0-未完成,1-已完成)
        if (pt.jtStatus == 1) {
            // INVISIBLE rather than GONE keeps the reward area's space, so finished and open rows
            // keep the same layout.
            hv.awardLL.setVisibility(View.INVISIBLE);
            hv.status.setVisibility(View.VISIBLE);
            hv.taskDesc.setTextColor(gray);

            // Clickable is turned off here. Setting the listener in the open branch makes the view
            // clickable again, so a reused row recovers.
            hv.click.setBackgroundResource(0);
            hv.click.setClickable(false);
        } else {
            hv.awardLL.setVisibility(View.VISIBLE);
            hv.status.setVisibility(View.GONE);
            hv.taskDesc.setTextColor(black);
            // A recycled row may have been a completed one, so its background comes back.
            hv.click.setBackground(hv.clickBg);
            hv.award.setText(pt.jtAmount);
            hv.tvjia.setText(R.string.jia);
            hv.tvyuan.setText(R.string.yuan);
            // The listener captures this binding's item and sub-task, and it is replaced each time
            // the row is bound to an open task.
            hv.click.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("adAppId", item.adId);
                    bundle.putString("jtTaskId", pt.jtTaskId);
                    // 按任务类型打开对应的任务界面
                    switch (pt.taskType) {
                        case 1:
                            IntentUtil.startActivity(aty, PicTaskInforActivity.class, bundle);
                            break;
                        case 2:
                            IntentUtil.startActivity(aty, PicTaskGalleryAty.class, bundle);
                            break;
                        case 3:
                            IntentUtil.startActivity(aty, PicTaskWebShotAty.class, bundle);
                            break;
                    }
                }
            });

        }

        // Three cases. A locally cached logo is shown at once. A logo that is not cached shows the
        // default icon and keeps its URL in the tag for doLoad. An empty logo shows the default
        // icon.
        if (!TextUtils.isEmpty(item.adLogo)) {
            Bitmap bit = ImageManager.getInstance().getBitmapFromNative(item.adLogo);
            if (bit != null) {
                // The tag is emptied because a reused icon may still hold the previous row's URL,
                // which would make doLoad fetch the wrong image.
                hv.icon.setTag("");
                hv.icon.setImageBitmap(bit);
            } else {
                hv.icon.setImageResource(R.drawable.icon_def_app);
                hv.icon.setTag(item.adLogo);
            }
        } else {
            hv.icon.setImageResource(R.drawable.icon_def_app);
            hv.icon.setTag("");
        }

        // Sub-task views are rebuilt on every bind, starting from index 1 because index 0 is shown
        // in the row header. For example, three sub-tasks give two ViewPicTaskItem children.
        hv.taskList.removeAllViews();
        int len = item.subTask.size();
        for (int i = 1; i < len; i++) {
            ViewPicTaskItem ti = new ViewPicTaskItem(this.aty);
            ti.setData(item.adId, item.subTask.get(i), item.appName, item.adLogo);
            hv.taskList.addView(ti);
        }

        return view;
    }

    /**
     * Holds one row's views and loads the row's logo later, through doLoad.
     */
    class PicTaskHolder extends ListViewResControler {
        public ImageView icon;
        public TextView name, taskDesc, award, status;
        public TextView tvjia, tvyuan, tv_high_price_task, tv_only_one_times, tv_many_times;
        public LinearLayout taskList, awardLL;
        public RelativeLayout click;
        public Drawable clickBg;
        public int index;

        @Override
        public void doLoad() {
            if (icon != null) {
                Object tag = icon.getTag();
                // A load starts only when the tag holds a string containing "http"; rows whose tag
                // was set to "" are skipped.
                if (tag instanceof String && tag.toString().indexOf("http") != -1) {
                    // The current position travels with the request so the callback can check it
                    // against opt.arg1.
                    ImageOptions opt = new ImageOptions(tag.toString(), index, 0, 0, 0);
                    ImageManager.getInstance().loadImage(opt, new ImageCallback() {
                        public void OnSuccess(ImageOptions opt, Bitmap img) {
                            // If a row that requested the image at position 4 has since been
                            // rebound to position 12, the two values differ and the image is
                            // ignored.
                            if (img != null && index == opt.arg1) {
                                icon.setScaleType(ImageView.ScaleType.FIT_XY);
                                icon.setImageBitmap(img);
                                // The same logo is passed to every sub-task view in the row, since
                                // each of them was given the app's adLogo.
                                int len = taskList.getChildCount();
                                for (int i = 0; i < len; i++) {
                                    ViewPicTaskItem node = (ViewPicTaskItem) taskList.getChildAt(i);
                                    node.setIcon(img);
                                }
                            }
                        }

                        // Progress and failure are ignored, so the default icon stays in place
                        // when a load fails.
                        public void OnProgress(ImageOptions opt, int progress) {
                        }

                        public void OnFailed(ImageOptions opt, int errorCode) {
                        }
                    });
                }
            }
        }
    }

}
