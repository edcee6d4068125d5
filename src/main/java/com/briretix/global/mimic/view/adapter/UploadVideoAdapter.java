/*
 * Shows a grid of video tiles from a list of VideoBean, each tile with a cover, comment and like
 * counts, a sound title and the cached user's avatar. The list lives in the adapter and changes
 * through addData, appendData, clear and removeItem. Only removeItem notifies the RecyclerView, so
 * callers must refresh after the other three. Every cover shares one LayoutParams object, sized
 * once in the constructor to a third of the screen width at a 3:4 aspect. Row taps and long
 * presses go to optional listeners as layout positions.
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

public class UploadVideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "UploadVideoAdapter";
    private Context mContext;
    private RelativeLayout.LayoutParams mLayoutParams;
    private ArrayList<VideoBean> mList = new ArrayList<>();
    /**
     * Provides the avatar shown on every row; it is read at bind time, so a changed cached image
     * appears as rows are rebound.
     */
    private UserInfo mCacheInfo;

    private OnItemClickListener mItemClickListener;
    private OnLongClickListener mLongClickListener;

    public UploadVideoAdapter(Context context) {
        this.mContext = context;
        mCacheInfo = new UserInfo(context);
        // Width is computed twice with the same result, and height is width * 4 / 3, so 348 gives
        // 464.
        mLayoutParams = new RelativeLayout.LayoutParams(calculateItemWidth(), (int) (calculateItemWidth() * 4 / (float) 3));
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mItemClickListener = listener;
    }

    public void setOnLongClickListener(OnLongClickListener listener) {
        mLongClickListener = listener;
    }

    /**
     * Accepts only 0..size-1, so a stale -1 position is dropped; a valid removal is announced with
     * notifyItemRemoved so the later rows shift up.
     */
    public void removeItem(int position) {
        if (position > -1 && position < getItemCount()) {
            mList.remove(position);
            notifyItemRemoved(position);
        }
    }

    /**
     * Prepends the batch in its given order without notifying; an empty batch leaves the list
     * unchanged.
     */
    public void addData(ArrayList<VideoBean> data) {
        mList.addAll(0, data);
    }

    /**
     * Inserting at index size appends the batch; the caller must still notify the RecyclerView.
     */
    public void appendData(ArrayList<VideoBean> data) {
        int position = mList.size();
        mList.addAll(position, data);
    }

    public void clear() {
        mList.clear();
    }

    /**
     * Returns the live backing list, not a copy.
     */
    public ArrayList<VideoBean> getData() {
        return mList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createItemViewHolder(viewGroup);
    }

    private RecyclerView.ViewHolder createItemViewHolder(ViewGroup viewGroup) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.fragment_mine_video_list_item, viewGroup, false);
        return new UserVideoViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The cast holds because onCreateViewHolder builds a UserVideoViewHolder for every view
        // type.
        bindItemViewHolder((UserVideoViewHolder) viewHolder, position);
    }

    private void bindItemViewHolder(UserVideoViewHolder viewHolder, int position) {
        VideoBean bean = mList.get(position);

        ImageLoader.loadImage(viewHolder.mCoverImg, bean.cover_addr);
        viewHolder.mComment.setText(bean.comment_num);
        viewHolder.mPraise.setText(bean.like_num);
        viewHolder.mVoiceName.setText(bean.sound_title);
        // The header comes from the cached user's profile, not from the bean, so every row shows
        // the same avatar.
        ImageLoader.loadImage(viewHolder.mHeader, mCacheInfo.getImage());
    }

    @Override
    public int getItemCount() {
        return mList != null ? mList.size() : 0;
    }

    /**
     * Three columns after four 3dp gaps: with a 720px screen and dipToPx(3) = 6, (720 - 24) / 3 =
     * 232px, and the cast to int truncates any fraction.
     */
    private int calculateItemWidth() {
        int itemWidth;
        itemWidth = (int) ((ViewUtil.getScreenWidth() - ViewUtil.dipToPx(3) * 4) / (float) 3);
        return itemWidth;
    }

    /**
     * Looks up the five child views once for each inflated row and reuses them on every bind.
     */
    private class UserVideoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private SimpleDraweeView mCoverImg;
        private TextView mPraise;
        private TextView mComment;
        private SimpleDraweeView mHeader;
        private TextView mVoiceName;

        public UserVideoViewHolder(View itemView) {
            super(itemView);
            mCoverImg = itemView.findViewById(R.id.fragment_mine_video_list_item_coverImg);
            mPraise = itemView.findViewById(R.id.fragment_mine_video_list_item_praise);
            mComment = itemView.findViewById(R.id.fragment_mine_video_list_item_comment);
            mHeader = itemView.findViewById(R.id.fragment_mine_video_list_item_header);
            mVoiceName = itemView.findViewById(R.id.fragment_mine_video_list_item_voice_name);

            // Gives the cover the shared tile size computed in the constructor.
            mCoverImg.setLayoutParams(mLayoutParams);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (mItemClickListener != null) {
                // Sends the position from the last completed layout, which can differ from the
                // mList index while changes are pending.
                mItemClickListener.onItemClick(getLayoutPosition());
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (mLongClickListener != null) {
                mLongClickListener.onLongClick(getLayoutPosition());
            }
            // Not consuming the long press lets the framework still fire onClick when the finger
            // lifts.
            return false;
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public interface OnLongClickListener {
        void onLongClick(int position);
    }
}
