/*
 * Lays out a discover grid that mixes video entries and tag entries from one list. An entry with
 * an empty type is drawn as a video card with cover, avatar and play count; any other entry is
 * drawn as a tag card with a picture and tag text. The constructor computes one cell size, and
 * every holder applies that same LayoutParams instance. Clicks and long presses are reported by
 * layout position, and the listeners are read at click time, so they may be set after holders
 * exist. The data methods change the list without notifying the RecyclerView.
 */
package com.briretix.global.mimic.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.briretix.global.mimic.R;
import com.briretix.global.mimic.imageload.ImageLoader;
import com.briretix.global.mimic.network.http.bean.VideoBean;
import com.briretix.global.mimic.utils.StringUtil;
import com.briretix.global.mimic.utils.ViewUtil;

import java.util.ArrayList;

public class DiscoverVideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "DiscoverVideoAdapter";
    private final static int ITEM_TAG = 0;
    private final static int ITEM_NORMAL = 1;
    private final LayoutInflater mInflater;
    /**
     * Cell size shared by every holder, built once in the constructor.
     */
    private LinearLayout.LayoutParams mLayoutParams;


    private Context mContext;

    private ArrayList<VideoBean> mList;


    private OnItemClickListener mItemClickListener;
    private OnLongClickListener mLongClickListener;


    public DiscoverVideoAdapter(Context context) {
        mContext = context;
        mList = new ArrayList<>();
        // Height is 4/3 of the width: on a 1080px screen at 3x density the width is (1080 - 45) /
        // 2 = 517 after truncation, and the height is 517 * 4 / 3 = 689.
        mLayoutParams = new LinearLayout.LayoutParams(
                calculateItemWidth(),
                (int) (calculateItemWidth() * 4 / 3.0F));
        mInflater = LayoutInflater.from(mContext);
    }


    public void setOnItemClickListener(OnItemClickListener l) {
        mItemClickListener = l;
    }

    public void setOnLongClickListener(OnLongClickListener l) {
        mLongClickListener = l;
    }

    public void addData(ArrayList<VideoBean> data) {
        // Appends to the end; no notification is sent.
        mList.addAll(data);
    }

    public void appendData(ArrayList<VideoBean> data) {
        // Inserting at the current size is the same as appending to the end; no notification is
        // sent.
        int startPos = mList.size();
        mList.addAll(startPos, data);
    }

    public void clear() {
        mList.clear();
    }

    public ArrayList<VideoBean> getData() {
        return mList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Any type other than ITEM_NORMAL gets a tag holder.
        if (viewType == ITEM_NORMAL) return createItemViewHolder(viewGroup);
        else return createTagViewHolder(viewGroup);
    }


    private RecyclerView.ViewHolder createTagViewHolder(ViewGroup viewGroup) {
        View itemView = mInflater.inflate(R.layout.fragment_discover_list_item_tag, viewGroup, false);
        return new TagViewHolder(itemView);
    }

    private RecyclerView.ViewHolder createItemViewHolder(ViewGroup viewGroup) {
        View itemView = mInflater.inflate(R.layout.fragment_discover_video_list_item, viewGroup, false);
        return new VideoViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The type is worked out again from the entry, so the cast matches the holder created for
        // it.
        if (getItemViewType(position) == ITEM_NORMAL) {
            bindItemViewHolder((VideoViewHolder) viewHolder, position);
        } else {
            bindTagViewHolder((TagViewHolder) viewHolder, position);
        }
    }

    private void bindItemViewHolder(VideoViewHolder viewHolder, int position) {
        VideoBean videoBeanL = mList.get(position);

        // A null or empty address is passed on as an empty string, together with a default cover
        // drawable.
        ImageLoader.loadImage(
                viewHolder.mCoverImage,
                TextUtils.isEmpty(videoBeanL.cover_addr) ? "" : videoBeanL.cover_addr,
                R.drawable.item_discover_video_list_default_cover);

        ImageLoader.loadImage(
                viewHolder.mHeadImage,
                TextUtils.isEmpty(videoBeanL.icon) ? "" : videoBeanL.icon, R.drawable.icon_common_default_hear_image);

        viewHolder.mBrowsedCount.setText(
                StringUtil.formatNumberUnit(videoBeanL.play_count));

    }

    private void bindTagViewHolder(TagViewHolder viewHolder, int position) {
        final VideoBean videoBean = mList.get(position);

        ImageLoader.loadImage(viewHolder.mTagCover,
                TextUtils.isEmpty(videoBean.pic) ? "" : videoBean.pic);

        // A null or empty tag is shown as an empty string, so a recycled card does not keep old
        // text.
        viewHolder.mTagDesLabel.setText(TextUtils.isEmpty(videoBean.tag) ? "" : videoBean.tag);
    }

    @Override
    public int getItemViewType(int position) {
        VideoBean videoBean = mList.get(position);
        // A null or empty type means a video entry; any text in type makes it a tag entry.
        return TextUtils.isEmpty(videoBean.type) ? ITEM_NORMAL : ITEM_TAG;
    }


    @Override
    public int getItemCount() {
        return mList != null ? mList.size() : 0;
    }


    private int calculateItemWidth() {

        // Subtracts three 5dp gaps from the screen width and splits the rest between two columns.
        int width = (int) ((ViewUtil.getScreenWidth() - ViewUtil.dipToPx(5) * 3) / 2f);

        return width;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }


    public interface OnLongClickListener {
        void onLongClick(int position);
    }


    private class TagViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public SimpleDraweeView mTagCover;
        public TextView mTagDesLabel;

        public TagViewHolder(View itemView) {
            super(itemView);
            mTagCover = (SimpleDraweeView) itemView.findViewById(R.id.item_fragment_discover_tag_cover);
            mTagDesLabel = (TextView) itemView.findViewById(R.id.item_fragment_discover_tag_des);

            // Tag cards apply the shared size to their root view.
            itemView.setLayoutParams(mLayoutParams);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (mItemClickListener != null) {
                // The listener is read at click time, and getLayoutPosition gives the row's
                // position in the current layout.
                mItemClickListener.onItemClick(getLayoutPosition());
            }
        }
    }

    private class VideoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        private ViewGroup mVideoBlock;
        private SimpleDraweeView mCoverImage;
        private TextView mNameL;
        private SimpleDraweeView mHeadImage;
        private TextView mBrowsedCount;

        public VideoViewHolder(View itemView) {
            super(itemView);
            mVideoBlock = (ViewGroup) itemView.findViewById(R.id.item);
            mCoverImage = (SimpleDraweeView) itemView.findViewById(R.id.cover_image);
            mHeadImage = (SimpleDraweeView) itemView.findViewById(R.id.head_image);
            mNameL = (TextView) itemView.findViewById(R.id.name);
            mBrowsedCount = (TextView) itemView.findViewById(R.id.browsed_count);

            // Video cards apply the shared size to the inner block rather than to the root view.
            mVideoBlock.setLayoutParams(mLayoutParams);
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
            if (mLongClickListener != null) {
                mLongClickListener.onLongClick(getLayoutPosition());
            }
            // Returning false leaves the press unconsumed, so the click listener also runs when
            // the finger lifts.
            return false;
        }
    }


}
