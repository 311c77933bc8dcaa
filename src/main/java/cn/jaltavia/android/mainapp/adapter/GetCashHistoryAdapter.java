/*
 * Binds a list of cash-out order records to rows of a list view, one row per element. getView
 * reuses recycled rows through a ViewHolder kept in the view's tag and fills title, account, time,
 * state text and note from each record. It then colours the state text by the record's order
 * status.
 */
package cn.jaltavia.android.mainapp.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.jaltavia.android.mainapp.R;
import cn.jaltavia.android.mainapp.bean.jsonbean.JBGetCashOrder;

import java.util.List;

public class GetCashHistoryAdapter extends BaseAdapter {
    private Context context;
    private List<JBGetCashOrder> list;

    /**
     * The caller's list is held by reference, so later changes to it appear once the rows are
     * rebound.
     */
    public GetCashHistoryAdapter(Context context, List<JBGetCashOrder> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids follow list order rather than the record itself.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // A row is inflated only when no recycled view is offered. The holder stored in its tag
        // saves repeating the lookups on every bind.
        if(view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.view_item_get_money_record, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder)view.getTag();
        }
        JBGetCashOrder item = list.get(i);

        holder.tv_title.setText(item.title);
        holder.tv_acc.setText(item.accountInfo);
        holder.tv_time.setText(item.addTime);
        holder.tv_state.setText(item.getOrderState());
        holder.tv_describe.setText(item.statusNote);
        // Statuses 98 and 99 share red. Any other value outside 0, 1, 98 and 99 sets no colour, so
        // the text keeps whatever colour the view last had.
        switch (item.orderStatus) {
            case 0:
                holder.tv_state.setTextColor(Color.BLACK);
                break;

            case 1:
                holder.tv_state.setTextColor(Color.GREEN);
                break;

            case 99:
            case 98:
                holder.tv_state.setTextColor(Color.RED);
                break;
        }

        return view;
    }

    /**
     * Looks up the five text views once per inflated row, so later binds reuse them directly.
     */
    public class ViewHolder {
        TextView tv_title;
        TextView tv_acc;
        TextView tv_state;
        TextView tv_time;
        TextView tv_describe;

        public ViewHolder(View view) {
            tv_title = (TextView)view.findViewById(R.id.tv_title);
            tv_acc = (TextView)view.findViewById(R.id.tv_acc);
            tv_state = (TextView)view.findViewById(R.id.tv_state);
            tv_time = (TextView)view.findViewById(R.id.tv_time);
            tv_describe = (TextView)view.findViewById(R.id.tv_describe);
        }
    }
}
