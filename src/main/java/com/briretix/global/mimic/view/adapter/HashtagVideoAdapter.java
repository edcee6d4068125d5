/*
 * Shows hashtag videos in a RecyclerView grid, each cell holding a cover image and a like count,
 * with the cover size computed once in the constructor and shared by all cells. addData puts new
 * items at the front and appendData at the end, neither notifying; removeItem deletes one item and
 * notifies. Clicks and long presses pass the row's layout position to optional listeners.
 */
package com.briretix.global.mimic.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.briretix.global.mimic.R;
import com.briretix.global.mimic.cache.UserInfo;
import com.briretix.global.mimic.imageload.ImageLoader;
import com.briretix.global.mimic.network.http.bean.VideoBean;
import com.briretix.global.mimic.utils.ViewUtil;

import java.util.ArrayList;

public class HashtagVideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<VideoBean> mList;
    /**
     * One LayoutParams instance is shared by the cover view of every holder.
     */
    private RelativeLayout.LayoutParams mLayoutParams;
    private Context mContext;
    private static final String TAG = "HashtagVideoAdapter";
    private UserInfo mCacheInfo;

    public HashtagVideoAdapter(Context context) {
        mList = new ArrayList<>();
        mContext =context;
        mCacheInfo = new UserInfo(context);
        // Height is 4/3 of the width; a width of 348 gives (int) (348 * 4 / 3.0F) = 464.
        mLayoutParams = new RelativeLayout.LayoutParams(
                calculateItemWidth(), (int) (calculateItemWidth() * 4 / 3.0F));
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private HashtagVideoAdapter.OnItemClickListener mItemClickListener;

    public void setOnItemClickListener(HashtagVideoAdapter.OnItemClickListener listener) {
        this.mItemClickListener = listener;
    }

    public interface OnLongClickListener {
        void onLongClick(int position);
    }

    private HashtagVideoAdapter.OnLongClickListener mLongClickListener;

    public void setOnLongClickListener(HashtagVideoAdapter.OnLongClickListener listener) {
        this.mLongClickListener = listener;
    }

    public void removeItem(int position) {
        // Positions outside 0 to size - 1, including -1, are ignored without any notification.
        if (position > -1 && position < getItemCount()) {
            mList.remove(position);
            notifyItemRemoved(position);
        }
    }

    /**
     * Inserts the whole batch at index 0, keeping its order ahead of the existing items; notifying
     * is left to the caller.
     */
    public void addData(ArrayList<VideoBean> data) {
        mList.addAll(0,data);
    }

    public void appendData(ArrayList<VideoBean> data) {
        int position=mList.size();
        mList.addAll(position,data);
    }

    public void clear() {
        mList.clear();
    }

    public ArrayList<VideoBean> getData() {
        return mList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createItemViewHolder(viewGroup);
    }

    private RecyclerView.ViewHolder createItemViewHolder(ViewGroup viewGroup) {
        View user_view = LayoutInflater.from(mContext).inflate(R.layout.fragment_hashtag_video_list_item, viewGroup, false);
        return new UserVideoViewHolder(user_view);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // The cast holds because onCreateViewHolder only ever builds UserVideoViewHolder.
        bindItemViewHolder((UserVideoViewHolder) viewHolder, i);
    }

    private void bindItemViewHolder(UserVideoViewHolder holder, int i) {

        VideoBean bean = mList.get(i);
        ImageLoader.loadImage(holder.mCoverImg,bean.cover_addr);
        holder.mPraise.setText(bean.like_num);

    }

    @Override
    public int getItemCount() {
        return (mList != null) ? mList.size() : 0;
    }

    private class UserVideoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private SimpleDraweeView mCoverImg;
        private TextView mPraise;

        public UserVideoViewHolder(View itemView) {
            super(itemView);

            mCoverImg = (SimpleDraweeView) itemView.findViewById(R.id.fragment_hashtag_video_list_item_coverImg);
            mPraise = (TextView) itemView.findViewById(R.id.fragment_hashtag_video_list_item_praise);
            // Every holder gets the same shared size object computed in the constructor.
            mCoverImg.setLayoutParams(mLayoutParams);

            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);

        }

        @Override
        public void onClick(View v) {
            if (mItemClickListener != null) {
                // Reports the layout position at the time of the tap.
                mItemClickListener.onItemClick(getLayoutPosition());
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (mLongClickListener!=null){
                mLongClickListener.onLongClick(getLayoutPosition());
                return true;
            }
            // Without a long-click listener the long press is left unconsumed, so Android also
            // delivers a click when the finger lifts.
            return false;
        }
    }

    /**
     * Screen width minus four 3dp gaps, split into three columns; with a 1080 px screen and 3dp =
     * 9 px, (1080 - 36) / 3 = 348 px.
     */
    private int calculateItemWidth() {
        int itemWidth  = (int) ((ViewUtil.getScreenWidth() - ViewUtil.dipToPx(3) * 4) / 3.0F);
        return itemWidth;
    }

}
