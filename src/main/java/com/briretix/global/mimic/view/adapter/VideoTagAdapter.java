/*
 * Shows tagged videos in a grid from TagVideoResultBean.TagVideo items, binding a cover, a like
 * count and the cached user's avatar into the mine-video row layout. addData also calls
 * notifyDataSetChanged, so a prepend redraws the whole list. appendData and clear leave
 * notification to the caller, while removeItem announces a single removal. All covers share one
 * LayoutParams object, sized from the screen width at construction. Only plain taps are reported,
 * as layout positions, to an optional listener.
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
import com.briretix.global.mimic.network.http.bean.TagVideoResultBean;
import com.briretix.global.mimic.utils.ViewUtil;

import java.util.ArrayList;

public class VideoTagAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "VideoTagAdapter";
    private Context mContext;
    private RelativeLayout.LayoutParams mLayoutParams;
    private ArrayList<TagVideoResultBean.TagVideo> mList = new ArrayList<>();
    private UserInfo mCacheInfo;

    /**
     * This is the only listener; rows here have no long-press handling.
     */
    private OnItemClickListener mItemClickListener;

    public VideoTagAdapter(Context context) {
        this.mContext = context;
        mCacheInfo = new UserInfo(context);
        // Height is width times 4/3, truncated: a width of 348 gives 464.
        mLayoutParams = new RelativeLayout.LayoutParams(calculateItemWidth(), (int) (calculateItemWidth() * 4 / (float) 3));
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mItemClickListener = listener;
    }

    /**
     * Ignores positions outside 0..size-1, such as a stale -1, and announces a valid removal with
     * notifyItemRemoved.
     */
    public void removeItem(int position) {
        if (position > -1 && position < getItemCount()) {
            mList.remove(position);
            notifyItemRemoved(position);
        }
    }

    public void addData(ArrayList<TagVideoResultBean.TagVideo> data) {
        mList.addAll(0, data);
        // A full refresh covers the shift of every existing row: prepending 3 items to 10 moves
        // old row 0 to index 3.
        notifyDataSetChanged();
    }

    /**
     * Adds the batch after the last item without notifying, so callers must refresh the
     * RecyclerView themselves.
     */
    public void appendData(ArrayList<TagVideoResultBean.TagVideo> data) {
        int position = mList.size();
        mList.addAll(position, data);
    }

    /**
     * Empties the list without notifying the RecyclerView.
     */
    public void clear() {
        mList.clear();
    }

    public ArrayList<TagVideoResultBean.TagVideo> getData() {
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
        // The cast holds because createItemViewHolder builds only UserVideoViewHolder.
        bindItemViewHolder((UserVideoViewHolder) viewHolder, position);
    }

    private void bindItemViewHolder(UserVideoViewHolder viewHolder, int position) {
        TagVideoResultBean.TagVideo bean = mList.get(position);

        // The cover and like count come from the tag video, but the header shows the cached user's
        // image on every row.
        ImageLoader.loadImage(viewHolder.mCoverImg, bean.video_cover);
        viewHolder.mPraise.setText(bean.likes_num);
        ImageLoader.loadImage(viewHolder.mHeader, mCacheInfo.getImage());
    }

    @Override
    public int getItemCount() {
        return mList != null ? mList.size() : 0;
    }

    /**
     * Removes four 3dp gaps and splits the rest in three: with a 1080px screen and dipToPx(3) = 9,
     * (1080 - 36) / 3 = 348px.
     */
    private int calculateItemWidth() {
        int itemWidth;
        itemWidth = (int) ((ViewUtil.getScreenWidth() - ViewUtil.dipToPx(3) * 4) / (float) 3);
        return itemWidth;
    }

    /**
     * Finds the five views the shared row layout defines; bindItemViewHolder fills only the cover,
     * the like count and the header.
     */
    private class UserVideoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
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

            // Applies the shared tile size so every cover has the same dimensions.
            mCoverImg.setLayoutParams(mLayoutParams);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (mItemClickListener != null) {
                // getLayoutPosition gives the row's place in the last completed layout, which can
                // differ from its mList index during pending updates.
                mItemClickListener.onItemClick(getLayoutPosition());
            }
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
