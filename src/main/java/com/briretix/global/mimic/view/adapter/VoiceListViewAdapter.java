/*
 * Feeds a list view of voices for a VoiceLibraryMySoundFragment, with rows that show a title, the
 * uploader, a like toggle, an aggregation button and a play/stop or loading indicator. getView
 * recycles row views through a Holder stored in each view's tag and passes them to bindHolder,
 * which also hides the like toggle for voices the user owns. The selected-voice fields choose how
 * the play area of the matching row looks; the setters and addData do not redraw the list. A like
 * tap flips the entry's flag, sends a request and reports the bean to the fragment's change
 * method. A failed request flips the flag back and reports it again.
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
import com.briretix.global.mimic.view.activity.SoundAggregationPageActivity;
import com.briretix.global.mimic.view.fragment.VoiceLibraryMySoundFragment;

import java.util.ArrayList;

public class VoiceListViewAdapter extends BaseAdapter {
    private static final String TAG = "VoiceListViewAdapter";

    /**
     * Receives taps on a row's info area, with the row's position in the backing list.
     */
    public interface OnVoiceInfoClickListener {
        void onClick(View view, int position);
    }

    private OnVoiceInfoClickListener mOnVoiceInfoClickListener;

    public void setOnVoiceInfoClickListener(OnVoiceInfoClickListener voiceInfoClickListener) {
        mOnVoiceInfoClickListener = voiceInfoClickListener;
    }

    /**
     * Called for taps on the play/stop icon and on the loading spinner alike.
     */
    public interface OnPlayBtnClickListener {
        void onClick(View view, int position);
    }

    private OnPlayBtnClickListener mOnPlayBtnClickListener;

    public void setOnPlayBtnClickListener(OnPlayBtnClickListener playBtnClickListener) {
        mOnPlayBtnClickListener = playBtnClickListener;
    }

    /**
     * Caches the child views of an item_voice_list_view row; getView keeps it in the row's tag so
     * a recycled row skips the lookups.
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
     * Grows only through addData and empties only through clearData; listener positions index into
     * it.
     */
    private ArrayList<VoiceBean> mDataList;
    /**
     * Gives the adapter its Context and receives every like change through change(bean).
     */
    private VoiceLibraryMySoundFragment mFragement;
    /**
     * The fragment must already be attached, since the Context comes from its getActivity and the
     * inflater is built from it here.
     */
    public VoiceListViewAdapter(VoiceLibraryMySoundFragment fragement) {
        mFragement = fragement;
        mContext = mFragement.getActivity();
        mLayoutInflater = LayoutInflater.from(mContext);
        mDataList = new ArrayList<>();
    }

    /**
     * A null list is ignored; new items go after the existing ones and the view is not notified.
     */
    public void addData(ArrayList<VoiceBean> voiceList) {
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
        // Any index at or beyond the size yields null rather than an exception.
        return i < mDataList.size() ? mDataList.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        // Positions double as ids, so an id names a different voice once the list is cleared and
        // reloaded.
        return i;
    }

    /**
     * Built on the first like request and reused afterwards for reading the bduss.
     */
    private UserInfo mCacheInfo;
    private String getBduss() {
        if (mCacheInfo == null) {
            mCacheInfo = new UserInfo(mContext);
        }
        return mCacheInfo.getBduss();
    }

    /**
     * Praise is true when liking and false when unliking. A failed or rejected request restores
     * the previous like status.
     */
    private void requestLikeVoice(String likeid, boolean Praise){
        // A null response or a null message leaves the flip made at tap time in place; only an
        // unsuccessful message or a network error reverts it.
        RequestManager.addRequest(RequestHttpApi.requestLikeVoice(getBduss(), likeid, Praise, new MimicRequestListener() {
            @Override
            public void onResponse(BaseRequest request, ResponseBean entry) {
                if (entry != null) {
                    if (entry.message != null) {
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
     * Restores only entries whose flag still equals Praise. If the user liked a voice and then
     * unliked it before the like request failed, the flag is already false and stays that way.
     */
    private void revertLikeStatus(String likeid, boolean Praise) {
        for (int i = 0; i < mDataList.size(); i++) {
            VoiceBean bean = mDataList.get(i);
            if (bean != null && bean.id != null && bean.id.equals(likeid) && bean.user_like_status == Praise) {
                bean.user_like_status = !Praise;
                // The fragment is told about the restored status just as it was told about the
                // original flip.
                mFragement.change(bean);
            }
        }
        // Redraws every row, so the like icon shows the restored status.
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // A row is inflated only when the list has no view to recycle.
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
        // Skips positions the list no longer holds, such as after clearData before the view has
        // been notified.
        if (mDataList.size() <= position) {
            return;
        }
        VoiceBean voiceBean = mDataList.get(position);

        // A null entry leaves the recycled row as it was.
        if (voiceBean != null) {
            holder.mVoiceName.setText(voiceBean.title);
            holder.mVoiceUploader.setText(mContext.getText(R.string.voice_library_list_view_item_voice_info_uploader_prefix) + voiceBean.nick_name);
            final VoiceBean bean = voiceBean;
            if (voiceBean.user_like_status) {
                holder.mCollection.setSelected(true);
            } else {
                holder.mCollection.setSelected(false);
            }
            // INVISIBLE hides the like toggle on the user's own voices while still keeping its
            // space, so the rest of the row keeps its layout.
            if (voiceBean.owner) {
                holder.mCollection.setVisibility(View.INVISIBLE);
            } else {
                holder.mCollection.setVisibility(View.VISIBLE);
            }
            // Only the row whose id equals the selected bean's id gets the stop or loading look.
            // With no selection, or a null selected id, every row shows the play icon with nothing
            // highlighted.
            if (mSelectedVoiceBean == null || mSelectedVoiceBean.id == null || !mSelectedVoiceBean.id.equals(voiceBean.id)) {
                holder.mVoiceStateLayout.setSelected(false);
                holder.mVoiceInfoLayout.setSelected(false);
                holder.mVoiceName.setSelected(false);
                holder.mVoiceUploader.setSelected(false);

                holder.mVoiceState.setVisibility(View.VISIBLE);
                holder.mVoiceStateLoading.setVisibility(View.GONE);
                holder.mVoiceState.setImageResource(R.drawable.selector_item_voice_list_view_play);
            } else {
                // Auditioned rows highlight only the state area, with the spinner while loading
                // and the stop icon otherwise. Rows that are not auditioned highlight everything
                // while loading and only the info area once loaded.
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

            // Handlers are replaced on every bind, so they always carry the position of the entry
            // just bound.
            holder.mVoiceState.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mOnPlayBtnClickListener != null) {
                        mOnPlayBtnClickListener.onClick(view, position);
                    }
                }
            });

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

            holder.mAggregationa.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the aggregation page for this voice with its sound address, id and
                    // title, passing null for the last two arguments.
                    SoundAggregationPageActivity.launch(mContext, bean.sound_addr, bean.id, bean.title, null, null);
                }
            });

            // The flag and icon flip before the request is sent, and a failed request reverts
            // them.
            holder.mCollection.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag is changed on the shared bean, so getItem and later binds see it
                    // before the server replies.
                    if (bean.user_like_status) {
                        bean.user_like_status = false;
                        holder.mCollection.setSelected(false);
                        requestLikeVoice(bean.id, false);
                    } else {
                        bean.user_like_status = true;
                        holder.mCollection.setSelected(true);
                        requestLikeVoice(bean.id, true);
                    }
                    // Runs after either direction of the flip, so the fragment sees every tap.
                    mFragement.change(bean);
                }
            });

        }
    }

    // 用於控件狀態顯示
    private boolean mSelectedIsLoading;
    /**
     * Together with mSelectedIsLoading, this chooses among the four looks of the selected row in
     * bindHolder.
     */
    private boolean mSelectedIsAuditioned;
    /**
     * Compared with list entries by id, not by reference.
     */
    private VoiceBean mSelectedVoiceBean;

    /**
     * Read only on the next bind; notifyDataSetChanged must follow for the change to show.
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

    public void setSelectedVoiceBean(VoiceBean voiceBean) {
        mSelectedVoiceBean = voiceBean;
    }

    public VoiceBean getSelectedVoiceBean() {
        return mSelectedVoiceBean;
    }

    /**
     * Once the list is redrawn, every row returns to the idle play icon.
     */
    public void clearSelectedVoiceBean() {
        mSelectedVoiceBean = null;
    }
}
