/*
 * Shows FollowBean entries in a RecyclerView with a nickname, an avatar and a relation button
 * whose visibility and image depend on the mode set through setFollowType and on each entry's
 * mutual value. The data methods add to, read and clear the backing list without sending change
 * notifications. Taps on the avatar or the relation button reach one OnItemClickListener with the
 * tapped view and the row's layout position.
 */
package com.briretix.global.mimic.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.briretix.global.mimic.R;
import com.briretix.global.mimic.imageload.ImageLoader;
import com.briretix.global.mimic.network.http.bean.FollowBean;

import java.util.ArrayList;

public class FollowListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<FollowBean> mList;
    private Context mContext;

    /**
     * Mode values for setFollowType; the constructor starts in NO_SHOW, which hides the relation
     * button.
     */
    public final int NO_SHOW = 0;
    public final int FOLLOWING = 1;
    public final int FOLLOWER = 2;

    public FollowListAdapter(Context context) {
        mList = new ArrayList<>();
        mContext =context;
        followType = 0;
    }

    private int followType;

    public void setFollowType(int type) {
        followType = type;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private FollowListAdapter.OnItemClickListener mItemClickListener;

    public void setOnItemClickListener(FollowListAdapter.OnItemClickListener listener) {
        this.mItemClickListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_follow_list, null);
        return new FollowListItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int i) {
        if (viewHolder instanceof FollowListItemViewHolder) {
            FollowListItemViewHolder holder = (FollowListItemViewHolder) viewHolder;
            holder.nick.setText(mList.get(i).nickname);
            // TextUtils.isEmpty is true for both null and "", so either case falls back to the
            // default header drawable.
            if(!TextUtils.isEmpty(mList.get(i).icon)) {
                ImageLoader.loadImage(holder.icon, mList.get(i).icon, R.drawable.fragment_mine_header_default);
            } else {
                ImageLoader.loadImage(holder.icon, R.drawable.fragment_mine_header_default);
            }
            // A null or non-numeric mutual string makes Integer.parseInt throw
            // NumberFormatException while this row is bound.
            holder.relation = Integer.parseInt(mList.get(i).mutual);

            // In FOLLOWING, relation 1 shows followed_eachother, 0 shows followed and any other
            // value, such as 2, shows follow; in FOLLOWER only 1 differs from follow. A followType
            // outside these cases leaves the button as the recycled holder last had it.
            switch (followType) {
                case NO_SHOW:
                    holder.btn.setVisibility(View.GONE);
                    break;
                case FOLLOWING:
                    holder.btn.setVisibility(View.VISIBLE);
                    if (holder.relation == 1) {
                        holder.btn.setImageResource(R.drawable.item_follow_list_followed_eachother);
                    } else if (holder.relation == 0) {
                        holder.btn.setImageResource(R.drawable.item_follow_list_followed);
                    }else {
                        holder.btn.setImageResource(R.drawable.item_follow_list_follow);
                    }
                    break;
                case FOLLOWER:
                    holder.btn.setVisibility(View.VISIBLE);
                    if (holder.relation == 1) {
                        holder.btn.setImageResource(R.drawable.item_follow_list_followed_eachother);
                    }  else {
                        holder.btn.setImageResource(R.drawable.item_follow_list_follow);
                    }
                    break;
            }
        }
    }

    @Override
    public int getItemCount() {
        return (mList != null) ? mList.size() : 0;
    }

    /**
     * Appends in order; the caller must notify the adapter.
     */
    public void addData(ArrayList<FollowBean> data) {
        mList.addAll(data);
    }

    public ArrayList<FollowBean> getData() {
        return mList;
    }

    public void clear() {
        mList.clear();
    }

    /**
     * relation keeps the parsed mutual value of the entry last bound to this holder.
     */
    private class FollowListItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView nick;
        com.facebook.drawee.view.SimpleDraweeView icon;
        ImageView btn;
        int relation;

        public FollowListItemViewHolder(View itemView) {
            super(itemView);
            nick = (TextView) itemView.findViewById(R.id.item_follow_list_nickname);
            icon = (SimpleDraweeView) itemView.findViewById(R.id.item_follow_list_icon);
            btn = itemView.findViewById(R.id.item_follow_list_relation);
            // Avatar and button share one handler; the clicked view is passed on so the listener
            // can tell them apart.
            icon.setOnClickListener(this);
            btn.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (mItemClickListener != null) {
                // The position comes from the current layout at the moment of the click, not from
                // the position last bound.
                mItemClickListener.onItemClick(v, getLayoutPosition());
            }
        }
    }
}
