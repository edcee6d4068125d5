/*
 * Shows a grid of video covers, each with a like count, from a list of VideoBean held in the
 * adapter. Callers change the list with addData (prepend), appendData or clear and must then
 * refresh the RecyclerView themselves, while removeItem deletes one row and announces it. Every
 * cover image gets the same LayoutParams object, sized once in the constructor from the screen
 * width to a 3:4 width-to-height tile. Taps and long presses on a row reach optional outside
 * listeners as layout positions and are ignored when no listener is set.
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

public class SoundAggregationListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "SoundAggregationListAdapter";
    private Context mContext;
    /**
     * One instance is shared by every cover image and is sized only once, from the screen width at
     * construction time.
     */
    private RelativeLayout.LayoutParams mLayoutParams;
    /**
     * getData returns this same list, so any change made through it alters what the adapter shows.
     */
    private ArrayList<VideoBean> mList = new ArrayList<>();
    private UserInfo mCacheInfo;

    private OnItemClickListener mItemClickListener;
    private OnLongClickListener mLongClickListener;

    public SoundAggregationListAdapter(Context context) {
        this.mContext = context;
        mCacheInfo = new UserInfo(context);
        // Height is width times 4/3, truncated: a width of 348 gives (int)(348 * 4 / 3f) = 464.
        mLayoutParams = new RelativeLayout.LayoutParams(calculateItemWidth(), (int) (calculateItemWidth() * 4 / (float) 3));
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mItemClickListener = listener;
    }

    public void setOnLongClickListener(OnLongClickListener listener) {
        mLongClickListener = listener;
    }

    /**
     * Only indices 0..size-1 are accepted, so a stale -1 position is dropped; a valid removal is
     * announced with notifyItemRemoved so the later rows shift up.
     */
    public void removeItem(int position) {
        if (position > -1 && position < getItemCount()) {
            mList.remove(position);
            notifyItemRemoved(position);
        }
    }

    /**
     * Inserts the batch at the front in its given order and sends no notification, so the caller
     * must refresh the RecyclerView.
     */
    public void addData(ArrayList<VideoBean> data) {
        mList.addAll(0, data);
    }

    /**
     * Adds the batch after the current last item; like addData, it leaves notifying to the caller.
     */
    public void appendData(ArrayList<VideoBean> data) {
        int position = mList.size();
        mList.addAll(position, data);
    }

    /**
     * Empties the list without notifying the RecyclerView.
     */
    public void clear() {
        mList.clear();
    }

    public ArrayList<VideoBean> getData() {
        return mList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createItemViewHolder(viewGroup);
    }

    private RecyclerView.ViewHolder createItemViewHolder(ViewGroup viewGroup) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.fragment_sound_aggregation_list_item, viewGroup, false);
        return new UserVideoViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The cast holds because createItemViewHolder builds a UserVideoViewHolder for every view
        // type.
        bindItemViewHolder((UserVideoViewHolder) viewHolder, position);
    }

    private void bindItemViewHolder(UserVideoViewHolder viewHolder, int position) {
        VideoBean bean = mList.get(position);

        ImageLoader.loadImage(viewHolder.mCoverImg, bean.cover_addr);
        viewHolder.mPraise.setText(bean.like_num);
    }

    @Override
    public int getItemCount() {
        return mList != null ? mList.size() : 0;
    }

    /**
     * Removes four 3dp gaps from the screen width and splits the rest in three: with a 1080px
     * screen and dipToPx(3) = 9, (1080 - 36) / 3 = 348px.
     */
    private int calculateItemWidth() {
        int itemWidth;
        itemWidth = (int) ((ViewUtil.getScreenWidth() - ViewUtil.dipToPx(3) * 4) / (float) 3);
        return itemWidth;
    }

    /**
     * Caches the cover and like-count views, and turns taps and long presses on the whole row into
     * listener calls that carry its position.
     */
    private class UserVideoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private SimpleDraweeView mCoverImg;
        private TextView mPraise;

        public UserVideoViewHolder(View itemView) {
            super(itemView);
            mCoverImg = itemView.findViewById(R.id.fragment_hashtag_video_list_item_coverImg);
            mPraise = itemView.findViewById(R.id.fragment_sound_aggr_video_list_item_praise);

            // Gives the cover the shared tile size, which replaces any size the layout file sets.
            mCoverImg.setLayoutParams(mLayoutParams);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (mItemClickListener != null) {
                // getLayoutPosition reports where the row sits in the last completed layout, which
                // can differ from its mList index while updates are pending.
                mItemClickListener.onItemClick(getLayoutPosition());
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (mLongClickListener != null) {
                mLongClickListener.onLongClick(getLayoutPosition());
            }
            // Returning false leaves the long press unconsumed, so the framework can still deliver
            // onClick when the finger lifts.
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
