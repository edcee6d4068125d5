/*
 * Feeds a list view of voices grouped by kind, where each row shows a title, the uploader, a like
 * toggle, an aggregation button and a play/stop or loading indicator. Entries are appended with
 * addData, and getView recycles row views through a Holder kept in each view's tag before
 * bindHolder fills them. The three selected-voice fields, set from outside, choose how the play
 * area of the one matching row looks. Neither these setters nor addData redraw the list, so the
 * caller must call notifyDataSetChanged. A like tap flips the entry's flag at once and sends a
 * request, and revertLikeStatus undoes the flip when that request fails.
 */
package com.briretix.global.mimic.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.briretix.global.mimic.R;
import com.briretix.global.mimic.cache.UserInfo;
import com.briretix.global.mimic.logger.Console;
import com.briretix.global.mimic.network.http.BaseRequest;
import com.briretix.global.mimic.network.http.MimicRequestListener;
import com.briretix.global.mimic.network.http.RequestHttpApi;
import com.briretix.global.mimic.network.http.RequestManager;
import com.briretix.global.mimic.network.http.bean.ResponseBean;
import com.briretix.global.mimic.network.http.bean.VoiceBean;
import com.briretix.global.mimic.network.http.bean.VoiceByKindBean;
import com.briretix.global.mimic.view.activity.SoundAggregationPageActivity;

import java.util.ArrayList;

public class VoiceListByKindViewAdapter extends BaseAdapter {

    private static final String TAG = "VoiceListViewAdapter";

    /**
     * Receives taps on a row's info area, with the row's position in the backing list.
     */
    public interface OnVoiceInfoClickListener {
        void onClick(View view, int position);
    }

    /**
     * While this is null, info taps do nothing.
     */
    private OnVoiceInfoClickListener mOnVoiceInfoClickListener;

    public void setOnVoiceInfoClickListener(OnVoiceInfoClickListener voiceInfoClickListener) {
        mOnVoiceInfoClickListener = voiceInfoClickListener;
    }

    /**
     * Receives taps on both the play/stop icon and the loading spinner, so a row can be acted on
     * while it is loading.
     */
    public interface OnPlayBtnClickListener {
        void onClick(View view, int position);
    }

    private OnPlayBtnClickListener mOnPlayBtnClickListener;

    public void setOnPlayBtnClickListener(OnPlayBtnClickListener playBtnClickListener) {
        mOnPlayBtnClickListener = playBtnClickListener;
    }

    /**
     * Caches the child views of an item_voice_list_view row so that a recycled row skips the
     * findViewById lookups; getView stores it as the row's tag.
     */
    public class Holder {
        public RelativeLayout mVoiceStateLayout;
        public ImageView mVoiceState;
        public ProgressBar mVoiceStateLoading;

        public LinearLayout mVoiceInfoLayout;
        public TextView mVoiceName;
        public TextView mVoiceUploader;
        public ImageView mCollection;
        public ImageView mAggregationa;

        public Holder(View view) {
            mVoiceStateLayout = view.findViewById(R.id.voice_state_layout);
            mVoiceState = view.findViewById(R.id.voice_state);
            mVoiceStateLoading = view.findViewById(R.id.voice_state_loading);

            mVoiceInfoLayout = view.findViewById(R.id.voice_info_layout);
            mVoiceName = view.findViewById(R.id.voice_name);
            mVoiceUploader = view.findViewById(R.id.voice_uploader);
            mCollection = view.findViewById(R.id.voice_collection);
            mAggregationa = view.findViewById(R.id.voice_aggregation);
        }
    }

    private Context mContext;
    private LayoutInflater mLayoutInflater;

    /**
     * Grows only through addData and shrinks only through clearData; the positions handed to
     * listeners index into this list.
     */
    private ArrayList<VoiceByKindBean> mDataList;

    public VoiceListByKindViewAdapter(Context context) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);
        mDataList = new ArrayList<>();
    }

    /**
     * Copies the like status from the given voice onto every entry with the same id; voice and
     * voice.id must not be null. Nothing is redrawn here, so rows already on screen keep their old
     * icon until the list is refreshed.
     */
    public void change(VoiceBean voice) {
        if (mDataList != null) {
            int size = mDataList.size();
            for (int i = 0; i < size; i++) {
                VoiceByKindBean voice1 = mDataList.get(i);
                if (voice.id.equals(voice1.id)) {
                    voice1.user_like_status = voice.user_like_status;
                }
            }
        }
    }

    /**
     * A null list is ignored. Items are appended after any existing ones, and the caller still has
     * to notify the view.
     */
    public void addData(ArrayList<VoiceByKindBean> voiceList) {
        if (voiceList != null) {
            mDataList.addAll(voiceList);
            Console.d(TAG, "addData() add:" + voiceList.size() + " count:" + mDataList.size());
        }
    }

    public void clearData() {
        mDataList.clear();
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public Object getItem(int i) {
        // An index at or past the end returns null instead of throwing.
        return i < mDataList.size() ? mDataList.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        // The position serves as the id, so ids are not stable: after clearData and a reload, id 0
        // names a different voice.
        return i;
    }

    /**
     * Created lazily on the first like request and reused for every later one.
     */
    private UserInfo mCacheInfo;

    private String getBduss() {
        if (mCacheInfo == null) {
            mCacheInfo = new UserInfo(mContext);
        }
        return mCacheInfo.getBduss();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.item_voice_list_view, parent, false);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        bindHolder(position, holder);
        return convertView;
    }

    public void bindHolder(final int position, final Holder holder) {
        // Guards against a position the backing list no longer holds, for example after clearData
        // but before the view has been notified.
        if (mDataList.size() <= position) {
            return;
        }
        VoiceByKindBean voiceBean = mDataList.get(position);

        // A null entry leaves the recycled row showing whatever it last displayed.
        if (voiceBean != null) {
            holder.mVoiceName.setText(voiceBean.title);
            holder.mVoiceUploader.setText(mContext.getText(R.string.voice_library_list_view_item_voice_info_uploader_prefix) + voiceBean.nick_name);
            // Listeners are set again on every bind, so a recycled row's handlers always refer to
            // the entry just bound.
            final VoiceByKindBean bean = voiceBean;
            if (voiceBean.user_like_status) {
                holder.mCollection.setSelected(true);
            } else {
                holder.mCollection.setSelected(false);
            }
            // A row is shown idle, with the play icon and nothing highlighted, unless its id
            // equals the selected bean's id. When nothing is selected or the selected id is null,
            // every row is idle.
            if (mSelectedVoiceBean == null || mSelectedVoiceBean.id == null || !mSelectedVoiceBean.id.equals(voiceBean.id)) {
                holder.mVoiceStateLayout.setSelected(false);
                holder.mVoiceInfoLayout.setSelected(false);
                holder.mVoiceName.setSelected(false);
                holder.mVoiceUploader.setSelected(false);

                holder.mVoiceState.setVisibility(View.VISIBLE);
                holder.mVoiceStateLoading.setVisibility(View.GONE);
                holder.mVoiceState.setImageResource(R.drawable.selector_item_voice_list_view_play);
            } else {
                // The selected row has four looks. Auditioned and loading shows the spinner with
                // only the state area highlighted. Auditioned and not loading shows the stop icon
                // with only the state area highlighted. Loading but not auditioned shows the
                // spinner with everything highlighted. Neither shows the stop icon with the info
                // area highlighted but not the state area.
                if (mSelectedIsAuditioned) {
                    if (mSelectedIsLoading) {
                        holder.mVoiceState.setVisibility(View.GONE);
                        holder.mVoiceStateLoading.setVisibility(View.VISIBLE);
                    } else {
                        holder.mVoiceState.setImageResource(R.drawable.selector_item_voice_list_view_stop);
                        holder.mVoiceState.setVisibility(View.VISIBLE);
                        holder.mVoiceStateLoading.setVisibility(View.GONE);
                    }

                    holder.mVoiceStateLayout.setSelected(true);
                    holder.mVoiceInfoLayout.setSelected(false);
                    holder.mVoiceName.setSelected(false);
                    holder.mVoiceUploader.setSelected(false);
                } else {
                    if (mSelectedIsLoading) {
                        holder.mVoiceState.setVisibility(View.GONE);
                        holder.mVoiceStateLoading.setVisibility(View.VISIBLE);

                        holder.mVoiceStateLayout.setSelected(true);
                        holder.mVoiceInfoLayout.setSelected(true);
                        holder.mVoiceName.setSelected(true);
                        holder.mVoiceUploader.setSelected(true);
                    } else {
                        holder.mVoiceState.setImageResource(R.drawable.selector_item_voice_list_view_stop);
                        holder.mVoiceState.setVisibility(View.VISIBLE);
                        holder.mVoiceStateLoading.setVisibility(View.GONE);

                        holder.mVoiceStateLayout.setSelected(false);
                        holder.mVoiceInfoLayout.setSelected(true);
                        holder.mVoiceName.setSelected(true);
                        holder.mVoiceUploader.setSelected(true);
                    }
                }
            }

            // position is captured from this bind, which is why the parameter is final.
            holder.mVoiceState.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mOnPlayBtnClickListener != null) {
                        mOnPlayBtnClickListener.onClick(view, position);
                    }
                }
            });

            // A tap on the spinner is reported in the same way as a tap on the play icon.
            holder.mVoiceStateLoading.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mOnPlayBtnClickListener != null) {
                        mOnPlayBtnClickListener.onClick(view, position);
                    }
                }
            });

            holder.mVoiceInfoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mOnVoiceInfoClickListener != null) {
                        mOnVoiceInfoClickListener.onClick(view, position);
                    }
                }
            });

            // The flag and icon flip before the request is sent, and a failed request reverts
            // them.
            holder.mCollection.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag lives on the shared entry, so getItem and later binds see the new
                    // status before the server answers.
                    if (bean.user_like_status) {
                        bean.user_like_status = false;
                        holder.mCollection.setSelected(false);
                        requestLikeVoice(bean.id, false);
                    } else {
                        bean.user_like_status = true;
                        holder.mCollection.setSelected(true);
                        requestLikeVoice(bean.id, true);
                    }
                }
            });

            holder.mAggregationa.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the aggregation page for this voice with its sound address, id and
                    // title; the last two arguments are passed as null.
                    SoundAggregationPageActivity.launch(mContext, bean.sound_addr, bean.id, bean.title, null, null);
                }
            });
        }
    }

    /**
     * Praise is true when setting the like and false when clearing it. The request uses the cached
     * bduss. A failed or rejected request restores the previous like status.
     */
    private void requestLikeVoice(String likeid, boolean Praise){
        // A null response, or one without a message, leaves the optimistic flip in place; only an
        // unsuccessful message or a network error triggers a revert.
        RequestManager.addRequest(RequestHttpApi.requestLikeVoice(getBduss(), likeid, Praise, new MimicRequestListener() {
            @Override
            public void onResponse(BaseRequest request, ResponseBean entry) {
                if (entry != null) {
                    if (entry.message != null) {
                        // On success, the flip made at tap time already matches the server, so
                        // nothing more is done.
                        if (entry.message.isSuccess()) {
                        }else {
                            revertLikeStatus(likeid, Praise);
                        }
                    }
                }
            }

            @Override
            public void onErrorResponse(BaseRequest request, VolleyError error) {
                revertLikeStatus(likeid, Praise);
            }
        }));
    }

    /**
     * Only entries whose flag still equals Praise are flipped back. For example, a user likes a
     * voice (Praise true) and then unlikes it before the like request fails: the flag is already
     * false, so it is left alone. The whole list is then redrawn.
     */
    private void revertLikeStatus(String likeid, boolean Praise) {
        for (VoiceByKindBean bean : mDataList) {
            if (bean != null && bean.id != null && bean.id.equals(likeid) && bean.user_like_status == Praise) {
                bean.user_like_status = !Praise;
            }
        }
        notifyDataSetChanged();
    }

    // 用於控件狀態顯示
    private boolean mSelectedIsLoading;
    /**
     * Together with mSelectedIsLoading, this picks one of the four looks for the selected row in
     * bindHolder; it has no effect while no bean is selected.
     */
    private boolean mSelectedIsAuditioned;
    /**
     * Matched against entries by id rather than by reference, so an equal-id bean from another
     * list also selects the row.
     */
    private VoiceByKindBean mSelectedVoiceBean;

    /**
     * Takes effect on the next bind only; call notifyDataSetChanged to show it.
     */
    public void setSelectedIsLoading(boolean isLoading) {
        mSelectedIsLoading = isLoading;
    }

    public boolean getSelectedIsLoading() {
        return mSelectedIsLoading;
    }

    public void setSelectedIsAuditioned(boolean isAuditioned) {
        mSelectedIsAuditioned = isAuditioned;
    }

    public boolean getSelectedIsAuditioned() {
        return mSelectedIsAuditioned;
    }

    public void setSelectedVoiceBean(VoiceByKindBean voiceBean) {
        mSelectedVoiceBean = voiceBean;
    }

    public VoiceByKindBean getSelectedVoiceBean() {
        return mSelectedVoiceBean;
    }

    /**
     * After the next redraw, every row shows the idle play icon.
     */
    public void clearSelectedVoiceBean() {
        mSelectedVoiceBean = null;
    }
}
