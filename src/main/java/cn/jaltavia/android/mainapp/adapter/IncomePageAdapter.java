/*
 * Fills rows of R.layout.item_income_page with fund-log entries. Each inflated row keeps a
 * ViewHolder in its tag, so its views are looked up once and reused when the ListView recycles the
 * row. The list is read on every getCount and getView call, so a caller that changes it must call
 * notifyDataSetChanged afterwards.
 */
package cn.jaltavia.android.mainapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.jaltavia.android.mainapp.R;
import cn.jaltavia.android.mainapp.bean.jsonbean.JBIncomePayDetail;

import java.util.List;

/**
 * Adapter for the fund log (收支明细). It keeps the caller's list itself, not a copy.
 */
public class IncomePageAdapter extends BaseAdapter {
    private Context context;
    private List<JBIncomePayDetail.JBIncomePayDetailData> list;

    public IncomePageAdapter(Context context, List<JBIncomePayDetail.JBIncomePayDetailData> list) {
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
        // The position is the id, so ids shift when entries are inserted or removed.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // A null view means there is no recycled row to reuse. Otherwise the holder stored in its
        // tag is taken back.
        if(view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_income_page, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder)view.getTag();
        }
        JBIncomePayDetail.JBIncomePayDetailData item = list.get(i);

        // Every field is set on each bind because a recycled row still shows the previous entry's
        // text.
        holder.tv_desc.setText(item.desc);
        holder.tv_from_note.setText(item.fromNote);
        holder.tv_time.setText(item.addTime);
        // Shows the value's string form followed by 元, so 12.5 shows as 12.5元.
        holder.tv_money.setText(item.money + "元");

        return view;
    }

    /**
     * Holds the four TextViews of one row. They are found once, when the row is inflated.
     */
    public class ViewHolder {
        TextView tv_desc;
        TextView tv_from_note;
        TextView tv_time;
        TextView tv_money;

        public ViewHolder(View view) {
            tv_desc = (TextView)view.findViewById(R.id.tv_desc);
            tv_from_note = (TextView)view.findViewById(R.id.tv_from_note);
            tv_time = (TextView)view.findViewById(R.id.tv_time);
            tv_money = (TextView)view.findViewById(R.id.tv_money);
        }
    }
}
