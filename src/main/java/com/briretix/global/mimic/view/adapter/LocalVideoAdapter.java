package com.briretix.global.mimic.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.briretix.global.mimic.R;
import com.briretix.global.mimic.imageload.ImageLoader;
import com.briretix.global.mimic.utils.ViewUtil;

import java.util.ArrayList;

public class LocalVideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<String> mList;
    /**
     * Computed once in the constructor and shared by every cover view.
     */
    private final LinearLayout.LayoutParams mLayoutParams;
    private Context mContext;

    public LocalVideoAdapter(Context context) {
        mList = new ArrayList<>();
        mContext =context;
        mLayoutParams = new LinearLayout.LayoutParams(
                calculateItemWidth(), (int) (calculateItemWidth() * 4 / 3.0F));
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private OnItemClickListener mItemClickListener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mItemClickListener = listener;
    }

    public interface OnLongClickListener {
        void onLongClick(int position);
    }

    private OnLongClickListener mLongClickListener;

    public void setOnLongClickListener(OnLongClickListener listener) {
        this.mLongClickListener = listener;
    }

    public void addData(ArrayList<String> data) {
        // Appends paths in order; the caller must notify the adapter.
        mList.addAll(data);
    }

    public ArrayList<String> getData() {
        return mList;
    }

    public void clear() {
        mList.clear();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.fragment_mine_video_local_list_item, null);
        return new LocalVideoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int i) {
        if (viewHolder instanceof LocalVideoViewHolder) {
            LocalVideoViewHolder holder = (LocalVideoViewHolder) viewHolder;
            ImageLoader.loadImage(holder.mCoverImg,"file://"+mList.get(i));
        }
    }

    @Override
    public int getItemCount() {
        return (mList != null) ? mList.size() : 0;
    }

    public void remove(int position) {
        // No bounds check: a position outside the list throws IndexOutOfBoundsException before any
        // notification.
        mList.remove(position);
        notifyItemRemoved(position);
    }

    private class LocalVideoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private SimpleDraweeView mCoverImg;

        public LocalVideoViewHolder(View itemView) {
            super(itemView);
            mCoverImg =  itemView.findViewById(R.id.fragment_mine_video_list_item_coverImg);
            mCoverImg.setLayoutParams(mLayoutParams);
            // Only the cover image receives taps, so touches elsewhere in the item trigger neither
            // listener.
            mCoverImg.setOnClickListener(this);
            mCoverImg.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (mItemClickListener != null) {
                mItemClickListener.onItemClick(getLayoutPosition());
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // The long-click listener runs, but false is still returned, so lifting the finger
            // also fires onClick and the item click listener.
            if (mLongClickListener!=null){
                mLongClickListener.onLongClick(getLayoutPosition());
            }
            return false;
        }
    }

    /**
     * Same sizing as the other grids: a 1080 px screen with 3dp = 9 px gives (1080 - 36) / 3 = 348
     * px per column.
     */
    private int calculateItemWidth() {
        int itemWidth  = (int) ((ViewUtil.getScreenWidth() - ViewUtil.dipToPx(3) * 4) / 3.0F);
        return itemWidth;
    }
}
