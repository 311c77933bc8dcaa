/*
 * Shows JBTuDi entries in a RecyclerView and passes a tapped entry to the fragment's listener.
 * notifyDataSetChangedPlus refreshes the rows and shows either the list or the empty view,
 * depending on the item count, so setEmptyView must be called before it. The adapter reads the
 * caller's list directly. The caller changes that list and then calls notifyDataSetChangedPlus.
 */
package cn.jaltavia.android.mainapp.ui;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jaltavia.android.mainapp.R;
import cn.jaltavia.android.mainapp.bean.jsonbean.JBTuDiTuSun.JBTuDi;
import cn.jaltavia.android.mainapp.ui.TudiFragment.OnListFragmentInteractionListener;
import cn.jaltavia.android.mainapp.utils.ImgUtils;

import java.util.List;

/**
 * {@link RecyclerView.Adapter} that can display a {@link JBTuDi} and makes a call to the
 * specified {@link OnListFragmentInteractionListener}.
 * It keeps the caller's list itself, not a copy.
 */
public class MyTudiRecyclerViewAdapter extends RecyclerView.Adapter<MyTudiRecyclerViewAdapter.ViewHolder> {

    /**
     * Kept so notifyDataSetChangedPlus can hide the list when there is nothing to show.
     */
    private final RecyclerView mRecyclerView;
    private final List<JBTuDi> mValues;
    private final OnListFragmentInteractionListener mListener;
    /**
     * Stays null until setEmptyView is called. notifyDataSetChangedPlus uses it without a null
     * check.
     */
    private View mEmptyView;

    public MyTudiRecyclerViewAdapter(RecyclerView recyclerView, List<JBTuDi> items, OnListFragmentInteractionListener listener) {
        mRecyclerView = recyclerView;
        mValues = items;
        mListener = listener;
    }

    public void setEmptyView(View emptyView) {
        mEmptyView = emptyView;
    }

    /**
     * 刷新列表, 没有数据时显示空视图并隐藏列表
     */
    public void notifyDataSetChangedPlus() {
        notifyDataSetChanged();
        // With an empty list the empty view becomes VISIBLE and the RecyclerView GONE; a single
        // item swaps both.
        boolean empty = getItemCount() == 0;
        mEmptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        mRecyclerView.setVisibility(empty ? View.GONE : View.VISIBLE);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_tudi, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.mItem = mValues.get(position);
        // R.mipmap.ic_person_default4 is given as the fallback image for the avatar.
        ImgUtils.loadImg(holder.mItem.avatar, holder.ivAvatar, R.mipmap.ic_person_default4);
        holder.tvNickName.setText(holder.mItem.nickName);
        holder.tvInviteTime.setText(holder.mItem.inviteTime);
        // Text is built here; for example, totalMoney 3.5 gives 贡献3.5元 and dayNum 7 gives 第7天.
        holder.tvTotalMoney.setText("贡献" + holder.mItem.totalMoney + "元");
        holder.tvDayNum.setText("第" + holder.mItem.dayNum + "天");

        // A new listener is set on every bind. It reads holder.mItem only at click time, so a
        // recycled row reports the item bound to it last.
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListener) {
                    // Notify the active callbacks interface (the activity, if the
                    // fragment is attached to one) that an item has been selected.
                    mListener.onListFragmentInteraction(holder.mItem);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    /**
     * mItem is the entry currently bound to this row, set first in onBindViewHolder.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final ImageView ivAvatar;
        public final TextView tvNickName;
        public final TextView tvInviteTime;
        public final TextView tvTotalMoney;
        public final TextView tvDayNum;
        public JBTuDi mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            ivAvatar = (ImageView) view.findViewById(R.id.iv_avatar);
            tvNickName = (TextView) view.findViewById(R.id.tv_nick_name);
            tvInviteTime = (TextView) view.findViewById(R.id.tv_invite_time);
            tvTotalMoney = (TextView) view.findViewById(R.id.tv_total_money);
            tvDayNum = (TextView) view.findViewById(R.id.tv_day_num);
        }
    }
}
