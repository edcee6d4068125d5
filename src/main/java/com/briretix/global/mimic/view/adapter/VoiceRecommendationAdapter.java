/*
 * Binds a list of VoiceByKindBean entries to RecyclerView rows, showing each entry's title and
 * uploader nick name, and draws one highlighted row enlarged with a scrolling title. The caller
 * supplies data with setData, picks the highlighted index with setCurrentPosition and its LOADING,
 * PLAYING or PAUSE look with setCurrentItemState. These setters only store fields, so the caller
 * must make the RecyclerView rebind the affected rows before a change shows. Row clicks and
 * play-button clicks are forwarded, with the position of the bind, to the two optional listeners,
 * and getCurrentPositionView hands back the root view last bound at the highlighted index.
 */
package com.briretix.global.mimic.view.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.briretix.global.mimic.R;
import com.briretix.global.mimic.network.http.bean.VoiceByKindBean;

import java.util.ArrayList;

/**
 * 推荐音效列表适配器
 */
public class VoiceRecommendationAdapter extends RecyclerView.Adapter<VoiceRecommendationAdapter.SimpleViewHolder> {

    /**
     * -1 matches no adapter position, since positions start at 0, so every row takes the
     * normal-size branch of onBindViewHolder until setCurrentPosition is called.
     */
    private int mCurrentPosition = -1;
    private final Context mContext;
    private ArrayList<VoiceByKindBean> mDataList;
    private Resources mResources;
    /**
     * Set only when the row at mCurrentPosition is bound and never reset, so it is null before the
     * first such bind and otherwise keeps the last highlighted view until another highlighted bind
     * replaces it.
     */
    private View mCurrentView;
    private OnItemClickListener mOnItemClickListener;
    private OnPlayBtnClickListener mOnPlayBtnClickListener;
    /**
     * Read only for the row at mCurrentPosition; the default PLAYING hides both the spinner and
     * the play button.
     */
    private CurrentItemState mCurrentItemState = CurrentItemState.PLAYING; // 默认为播放中

    public VoiceRecommendationAdapter(Context context) {

        mContext = context;
        mResources = context.getResources();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {

        mOnItemClickListener = listener;
    }

    public void setOnPlayBtnClickListener(OnPlayBtnClickListener listener) {

        mOnPlayBtnClickListener = listener;
    }

    /**
     * The list is held by reference and no rebind is requested here; null makes getItemCount
     * return 0.
     */
    public void setData(ArrayList<VoiceByKindBean> list) {

        mDataList = list;
    }

    @Override
    public int getItemCount() {

        return mDataList == null ? 0 : mDataList.size();
    }

    @Override
    public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflating against the parent with attachToRoot false gives the root view layout params,
        // which the holder constructor reads as its normal width and height.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_voice_recommendation_list, parent, false);
        return new SimpleViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SimpleViewHolder holder, final int position) {

        // position must lie inside mDataList; a null entry leaves the texts from the holder's
        // previous bind in place.
        VoiceByKindBean bean = mDataList.get(position);
        if (null != bean) {

            holder.mVoiceName.setText(bean.title);
            // String concatenation appends the text "null" if nick_name is null.
            holder.mVoiceUploader.setText(mContext.getText(R.string.item_voice_recommendation_list_voice_uploader_prefix) + bean.nick_name);
        }
        // Every property set in the highlighted branch is reset in the else branch, because a
        // recycled holder keeps whatever its last bind set.
        if (position == mCurrentPosition) {

            mCurrentView = holder.mRootView;
            // 当前'选中'或'播放中'的item放大处理 + 标题滚动
            int size = (int) mContext.getResources().getDimension(R.dimen.voice_recommendation_list_height);

            ViewGroup.LayoutParams lp = holder.mRootView.getLayoutParams();
            lp.height = size;
            lp.width = size;
            holder.mRootView.setLayoutParams(lp);

            // A TextView scrolls its marquee only while selected, so this call pairs with the
            // MARQUEE ellipsize set below.
            holder.mVoiceName.setSelected(true);
            holder.mRootView.setSelected(true);

            // LOADING shows the ProgressBar, PAUSE shows the play button, and PLAYING hides both
            // and keeps the normal text color.
            if (mCurrentItemState == CurrentItemState.LOADING) {

                holder.mLoading.setVisibility(View.VISIBLE);
                holder.mPlay.setVisibility(View.GONE);
                holder.mVoiceName.setTextColor(mResources.getColor(R.color.voice_library_text_color_enable));
            } else if (mCurrentItemState == CurrentItemState.PAUSE) {

                holder.mLoading.setVisibility(View.GONE);
                holder.mPlay.setVisibility(View.VISIBLE);
                holder.mVoiceName.setTextColor(mResources.getColor(R.color.voice_library_text_color_enable));
            } else {

                holder.mLoading.setVisibility(View.GONE);
                holder.mPlay.setVisibility(View.GONE);
                holder.mVoiceName.setTextColor(mResources.getColor(R.color.voice_library_text_color_normal));
            }
            holder.mVoiceName.setEllipsize(TextUtils.TruncateAt.MARQUEE);

        } else {
            holder.mVoiceName.setSelected(false);
            holder.mRootView.setSelected(false);
            holder.mLoading.setVisibility(View.GONE);
            holder.mPlay.setVisibility(View.GONE);
            holder.mVoiceName.setTextColor(mResources.getColor(R.color.voice_library_text_color_normal));
            holder.mVoiceName.setEllipsize(TextUtils.TruncateAt.END);
            ViewGroup.LayoutParams lp = holder.mRootView.getLayoutParams();
            // Restores the size captured when the holder was created, undoing an enlargement left
            // by an earlier bind.
            lp.width = holder.mNormalWidth;
            lp.height = holder.mNormalHeight;
            holder.mRootView.setLayoutParams(lp);
        }

        // The anonymous listener captures the position passed to this bind, and that value is what
        // onItemClick receives.
        holder.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (null != mOnItemClickListener) {

                    mOnItemClickListener.onItemClick(v, position);
                }
            }
        });

        // The play button is visible only on the highlighted row in PAUSE state, and a GONE view
        // gets no clicks, so this callback fires only then.
        holder.mPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (null != mOnPlayBtnClickListener) {

                    mOnPlayBtnClickListener.onPlayBtnClick(v, position);
                }
            }
        });
    }

    /**
     * Only stores the index; the old and new rows must be rebound for the enlargement to move.
     */
    public void setCurrentPosition(int position) {

        mCurrentPosition = position;
    }

    public int getCurrentPosition() {

        return mCurrentPosition;
    }

    public void setCurrentItemState(CurrentItemState currentItemState) {

        mCurrentItemState = currentItemState;
    }

    /**
     * Returns null until a row at the current position has been bound.
     */
    public View getCurrentPositionView() {

        return mCurrentView;
    }

    public static class SimpleViewHolder extends RecyclerView.ViewHolder {

        public View mRootView;
        public TextView mVoiceName;
        public TextView mVoiceUploader;
        public ProgressBar mLoading;
        public ImageView mPlay;
        public int mNormalWidth;
        public int mNormalHeight;

        /**
         * The layout params are read before any enlargement, so the normal size is the inflated
         * one, which may be a MATCH_PARENT or WRAP_CONTENT constant rather than pixels.
         */
        public SimpleViewHolder(View view) {

            super(view);

            mRootView = view;
            mNormalWidth = view.getLayoutParams().width;
            mNormalHeight = view.getLayoutParams().height;
            mVoiceName = (TextView) view.findViewById(R.id.voice_name);
            mVoiceUploader = (TextView) view.findViewById(R.id.voice_uploader);
            mLoading = (ProgressBar) view.findViewById(R.id.loading);
            mPlay = (ImageView) view.findViewById(R.id.play);
        }
    }

    public interface OnItemClickListener {

        void onItemClick(View view, int position);
    }

    public interface OnPlayBtnClickListener {

        void onPlayBtnClick(View view, int position);
    }

    public enum CurrentItemState {

        LOADING,
        PLAYING,
        PAUSE
    }
}
