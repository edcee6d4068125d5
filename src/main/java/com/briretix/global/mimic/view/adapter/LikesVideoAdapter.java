/*
 * Shows liked videos in the same three-column grid as the hashtag list, but each row is a
 * LikesItem wrapper whose item_info VideoBean supplies the cover and like count. getList unwraps
 * the rows into VideoBean objects, and getLoadMoreTag reads auto_increment_id from the last row.
 * addData prepends and appendData appends without notifying. Only a click listener is wired; long
 * presses report nothing.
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
import com.briretix.global.mimic.imageload.ImageLoader;
import com.briretix.global.mimic.network.http.bean.LikesItemBean;
import com.briretix.global.mimic.network.http.bean.VideoBean;
import com.briretix.global.mimic.utils.ViewUtil;

import java.util.ArrayList;

public class LikesVideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Rows are LikesItem wrappers; binding reads only their item_info.
     */
    private ArrayList<LikesItemBean.LikesItem> mList;
    private RelativeLayout.LayoutParams mLayoutParams;
    private Context mContext;
    private static final String TAG = "LikesVideoAdapter";

    public LikesVideoAdapter(Context context) {
        mList = new ArrayList<>();
        mContext =context;
        // Cover size computed once and shared; a width of 348 px gives a height of 464 px.
        mLayoutParams = new RelativeLayout.LayoutParams(
                calculateItemWidth(), (int) (calculateItemWidth() * 4 / 3.0F));
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public interface OnLongClickListener {
        void onLongClick(int position);
    }

    private LikesVideoAdapter.OnItemClickListener mItemClickListener;

    public void setOnItemClickListener(LikesVideoAdapter.OnItemClickListener listener) {
        this.mItemClickListener = listener;
    }

    public void addData(ArrayList<LikesItemBean.LikesItem> data) {
        // Puts the batch ahead of the existing rows in its own order; notifying is left to the
        // caller.
        mList.addAll(0,data);
    }

    public void appendData(ArrayList<LikesItemBean.LikesItem> data) {
        int position=mList.size();
        mList.addAll(position,data);
    }

    public void clear() {
        mList.clear();
    }

    public ArrayList<LikesItemBean.LikesItem> getData() {
        return mList;
    }

    /**
     * Builds a new list on every call, in row order, holding the same VideoBean objects; a row
     * with a null item_info adds null.
     */
    public ArrayList<VideoBean> getList() {
        ArrayList<VideoBean> ret = new ArrayList<>();
        for (LikesItemBean.LikesItem item : mList) {
            ret.add(item.item_info);
        }
        return ret;
    }

    /**
     * With an empty list, get(-1) throws IndexOutOfBoundsException, so this needs at least one
     * loaded row.
     */
    public String getLoadMoreTag() {
        return mList.get(mList.size() - 1).auto_increment_id;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createItemViewHolder(viewGroup);
    }

    private RecyclerView.ViewHolder createItemViewHolder(ViewGroup viewGroup) {
        View user_view = LayoutInflater.from(mContext).inflate(R.layout.fragment_hashtag_video_list_item, viewGroup, false);
        return new LikesVideoAdapter.UserVideoViewHolder(user_view);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindItemViewHolder((LikesVideoAdapter.UserVideoViewHolder) viewHolder, i);
    }

    private void bindItemViewHolder(LikesVideoAdapter.UserVideoViewHolder holder, int i) {

        // A row with a null item_info throws NullPointerException when cover_addr is read.
        VideoBean bean = mList.get(i).item_info;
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

            mCoverImg =  itemView.findViewById(R.id.fragment_hashtag_video_list_item_coverImg);
            mPraise =  itemView.findViewById(R.id.fragment_hashtag_video_list_item_praise);
            // The same LayoutParams object is applied to every holder's cover.
            mCoverImg.setLayoutParams(mLayoutParams);

            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);

        }

        @Override
        public void onClick(View v) {
            if (mItemClickListener != null) {
                mItemClickListener.onItemClick(getLayoutPosition());
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // Returning false leaves the long press unconsumed, so lifting the finger still fires
            // onClick and the item click listener.
            return false;
        }
    }

    /**
     * Three columns after four 3dp gaps: (screenWidth - 4 * dipToPx(3)) / 3, truncated to int.
     */
    private int calculateItemWidth() {
        int itemWidth  = (int) ((ViewUtil.getScreenWidth() - ViewUtil.dipToPx(3) * 4) / 3.0F);
        return itemWidth;
    }

}
