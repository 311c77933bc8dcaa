/*
 * Fills rows of R.layout.item_message_center with message entries. Each row shows title, content,
 * time and an unread marker. Rows reuse a ViewHolder kept in the view tag. The caller's list is
 * read live, so any change to it must be followed by notifyDataSetChanged.
 */
package cn.jaltavia.android.mainapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.jaltavia.android.mainapp.R;
import cn.jaltavia.android.mainapp.bean.jsonbean.JBMessageList;

import java.util.List;

/**
 * Adapter for the message center. It keeps the caller's list itself, not a copy.
 */
public class MessageCenterAdapter extends BaseAdapter {
    private Context context;
    private List<JBMessageList.JBMessageItemData> list;

    public MessageCenterAdapter(Context context, List<JBMessageList.JBMessageItemData> list) {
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
        // The position is the id, so ids shift when messages are inserted or removed.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // A null view means no recycled row is available. Otherwise the holder stored in its tag
        // is reused.
        if(view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_message_center, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder)view.getTag();
        }
        JBMessageList.JBMessageItemData item = list.get(i);

        // All four views are reset on each bind, because a recycled row still shows the last item.
        // Only isRead == 1 hides the marker; any other value, such as 0, shows it.
        holder.tv_title.setText(item.title);
        holder.tv_content.setText(item.content);
        holder.tv_time.setText(item.addTime);
        // 未读消息显示红点
        holder.v_unread.setVisibility(item.isRead == 1 ? View.GONE : View.VISIBLE);

        return view;
    }

    /**
     * v_unread is a plain View because it only toggles visibility.
     */
    public class ViewHolder {
        TextView tv_title;
        TextView tv_content;
        TextView tv_time;
        View v_unread;

        public ViewHolder(View view) {
            tv_title = (TextView)view.findViewById(R.id.tv_title);
            tv_content = (TextView)view.findViewById(R.id.tv_content);
            tv_time = (TextView)view.findViewById(R.id.tv_time);
            v_unread = view.findViewById(R.id.v_unread);
        }
    }
}
