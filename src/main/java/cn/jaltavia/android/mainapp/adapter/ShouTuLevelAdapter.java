/*
 * Binds invitation-level entries to rows showing the level, its condition, its privilege text and
 * a claim button labelled with the level's money. lvStatus picks the button's look: 0 is plain
 * gray, 1 adds the progress bar and count, 2 relabels the button as claimed, and 3 enables the
 * button and routes its clicks to the listener set through setOnItemClickListener. The button is
 * disabled at the start of every bind and only status 3 re-enables it. As a result, a recycled row
 * never keeps an earlier enabled state.
 */
package cn.jaltavia.android.mainapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.jaltavia.android.mainapp.R;
import cn.jaltavia.android.mainapp.bean.jsonbean.JBInvitationLevelLst;

import java.util.List;

public class ShouTuLevelAdapter extends BaseAdapter {
    private Context context;
    private List<JBInvitationLevelLst.JBLevelInfo> listData;
    private int doingTaskId;

    public ShouTuLevelAdapter(Context context, List<JBInvitationLevelLst.JBLevelInfo> listData) {
        this.context = context;
        this.listData = listData;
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

        ShouTuLevelViewHolder viewHolder;
        if(view == null){
            viewHolder = new ShouTuLevelViewHolder();

            view = LayoutInflater.from(context).inflate(R.layout.item_shoutu_level, null);
            viewHolder.tv_level = (TextView) view.findViewById(R.id.tv_level);
            viewHolder.tv_title = (TextView) view.findViewById(R.id.tv_title);
            viewHolder.tv_privilege = (TextView) view.findViewById(R.id.tv_privilege);
            viewHolder.tv_proccess = (TextView) view.findViewById(R.id.tv_proccess);
            viewHolder.progress_bar = (ProgressBar) view.findViewById(R.id.progress_bar);
            viewHolder.tv_get_money = (TextView) view.findViewById(R.id.tv_get_money);
            viewHolder.linear_percent = (LinearLayout) view.findViewById(R.id.linear_percent);

            view.setTag(viewHolder);
        } else {
            viewHolder = (ShouTuLevelViewHolder) view.getTag();
        }

        final JBInvitationLevelLst.JBLevelInfo item = listData.get(i);

        // For example, lv 3 gives "Lv3".
        viewHolder.tv_level.setText("Lv" + item.lv);
        viewHolder.tv_title.setText(item.condition);
        viewHolder.tv_privilege.setText(item.privilege);
        // For example, lvMoney 5 gives "领取5元". Status 2 below overwrites this label.
        viewHolder.tv_get_money.setText("领取" + item.lvMoney + "元");
        // A disabled view does not deliver clicks, so a listener left on a recycled row by an
        // earlier status-3 bind stays inert.
        viewHolder.tv_get_money.setEnabled(false);

        // A status outside 0 to 3 changes nothing further, so colours, background and the progress
        // block stay as the view last had them.
        switch(item.lvStatus) {
            case 0:
                viewHolder.tv_get_money.setTextColor(context.getResources().getColor(R.color.white));
                viewHolder.tv_get_money.setBackgroundResource(R.drawable.bg_round_left_gray);
                viewHolder.linear_percent.setVisibility(View.GONE);
                break;
            case 1:
                viewHolder.tv_get_money.setTextColor(context.getResources().getColor(R.color.red));
                viewHolder.tv_get_money.setBackgroundResource(R.drawable.bg_round_left_gray);
                viewHolder.linear_percent.setVisibility(View.VISIBLE);
                // progressRate is passed straight to the bar, so it is read against the bar's own
                // maximum.
                viewHolder.progress_bar.setProgress(item.progressRate);
                viewHolder.tv_proccess.setText(item.progressNumber);
                break;
            case 2: // 已领取
                viewHolder.tv_get_money.setText("已领取");
                viewHolder.tv_get_money.setTextColor(context.getResources().getColor(R.color.gray3));
                viewHolder.tv_get_money.setBackgroundResource(R.drawable.bg_round_left_white_gray_line);
                viewHolder.linear_percent.setVisibility(View.GONE);
                break;
            case 3: // 可领取
                viewHolder.tv_get_money.setEnabled(true);
                viewHolder.tv_get_money.setTextColor(context.getResources().getColor(R.color.white));
                viewHolder.tv_get_money.setBackgroundResource(R.drawable.bg_round_left_green);
                viewHolder.linear_percent.setVisibility(View.GONE);
                // A new listener is made on each bind so it carries this row's position i. It
                // calls onItemClick with a null parent, the button view, and i as both position
                // and id.
                viewHolder.tv_get_money.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // setOnItemClickListener must have been called before a status-3 row is
                        // tapped, since the field is used here without a null check.
                        onItemClickListener.onItemClick(null, view, i, i);
                    }
                });
                break;
        }


        return view;
    }

    /**
     * 领取Lv工资项点击回掉
     */
    private AdapterView.OnItemClickListener onItemClickListener;
    /**
     * Replaces the single listener. It is read at click time, so it can also be set after rows are
     * bound.
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener){
        this.onItemClickListener = onItemClickListener;
    }

    class ShouTuLevelViewHolder {
        TextView tv_level;
        TextView tv_title;
        TextView tv_privilege;
        TextView tv_proccess;
        ProgressBar progress_bar;
        TextView tv_get_money;
        LinearLayout linear_percent;
    }
}
