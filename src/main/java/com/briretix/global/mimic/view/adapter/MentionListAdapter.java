/*
 * Backs a checkable list of users to mention. Each row shows a nickname, an avatar and a checkbox,
 * and tapping a row toggles that user's selection. Selections live in mCheckedSet, keyed by user
 * id, beside mCurrentCheckedCount, which updateCheckBoxStatus keeps at or below MAX_CHECKED_COUNT.
 * fetchCacheMentionList seeds both from JSON, and getMentionListJsonString writes the checked ones
 * back out. Binding reads the map, so a row's checkbox follows the stored selection rather than
 * whatever the recycled view last showed. The filter narrows the shown list by nickname by
 * swapping mMentionList for its result.
 */
package com.briretix.global.mimic.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.briretix.global.mimic.R;
import com.briretix.global.mimic.imageload.ImageLoader;
import com.briretix.global.mimic.logger.Console;
import com.briretix.global.mimic.network.http.bean.CommentAssociationBean;
import com.briretix.global.mimic.network.http.bean.CommentAssociationBean.CommentAssociationData;
import com.briretix.global.mimic.network.http.bean.MentionBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * @FileName: MentionListAdapter
 * @Description: 艾特列表的适配器
 */
public class MentionListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>  implements Filterable {


    /**
     * Row holder. The click handler is wired here, so a holder gets one only if
     * setOnItemClickListener ran before the holder was created.
     */
    private class ItemViewHolder extends RecyclerView.ViewHolder {

        public SimpleDraweeView mUserImg;
        public TextView mNickName;
        public CheckBox mCheckBox;



        public ItemViewHolder(View itemView) {
            super(itemView);
            mNickName = (TextView) itemView.findViewById(R.id.adapter_mention_list_item_nick_name);
            mUserImg = (SimpleDraweeView) itemView.findViewById(R.id.adapter_mention_list_item_user_header);
            mCheckBox = (CheckBox) itemView.findViewById(R.id.adapter_mention_list_item_checkbox);
            if (mItemClickListener != null) {
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The selection is toggled before the listener is told, so the count
                        // passed on already includes this click.
                        updateCheckBoxStatus(ItemViewHolder.this);
                        mItemClickListener.onItemClick(v, getLayoutPosition(), mCurrentCheckedCount);
                    }
                });
            }
        }
    }

    /**
     * 艾特好友列表的过滤器
     */
    private class FriendsListFilter extends Filter {

        /**
         * The list every query searches. It is set once, when the filter is built.
         */
        private ArrayList<CommentAssociationData> original;


        public FriendsListFilter(ArrayList<CommentAssociationData> original) {
            this.original = original;

        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = new FilterResults();
            // A null or empty query hands back the original list itself, not a copy.
            if (constraint == null || constraint.length() == 0) {
                filterResults.values = original;
                filterResults.count = original.size();
            } else {
                ArrayList<CommentAssociationData> mList = new ArrayList<CommentAssociationData>();
                for (CommentAssociationData data : original) {
                    // Matching is a case-sensitive substring test: the query "an" keeps "Dana" but
                    // not "Anne".
                    if (data.nickname.contains(constraint))
                        mList.add(data);
                }
                filterResults.values = mList;
                filterResults.count = mList.size();
            }
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Only the shown list is replaced. The filter keeps its original, so a later, wider
            // query still searches every user.
            mMentionList = (ArrayList<CommentAssociationData>) results.values;
            notifyDataSetChanged();
        }
    }

    private static final String TAG = "MentionListAdapter";
    /**
     * 最大选中数
     */
    private static final int MAX_CHECKED_COUNT = 10;

    /**
     * 记录当前所选中的数量
     */
    private int mCurrentCheckedCount = 0;
    private LayoutInflater mLayoutInflater;
    private ItemClickListener mItemClickListener;

    /**
     * 艾特好友列表的所有的list
     */
    private ArrayList<CommentAssociationBean.CommentAssociationData> mMentionList;

    /**
     * 艾特列表的过滤器
     */
    private FriendsListFilter mMentionListFilter;

    /**
     * 记录所有被选中好友的Map集合，以方便查找
     */
    private HashMap<String, MentionBean> mCheckedSet;


    private Gson mGson = new Gson();



    public MentionListAdapter(Context context, ArrayList<CommentAssociationBean.CommentAssociationData> friendsList) {
        mLayoutInflater = LayoutInflater.from(context);
        mMentionList = friendsList;
        mCheckedSet = new HashMap<>();

    }

    public MentionListAdapter(Context context) {
        this(context, new ArrayList<CommentAssociationBean.CommentAssociationData>());
    }



    /**
     * Restores a saved selection from a JSON array of MentionBean. Each entry is stored under its
     * userid and adds one to the count. Null or empty JSON makes Gson return null, and nothing
     * changes. Entries are added to any existing selection, so call clear first to start from
     * none.
     */
    public void fetchCacheMentionList(String json) {

        ArrayList<MentionBean> temp = mGson.fromJson(json,new TypeToken<ArrayList<MentionBean>>() {
        }.getType());

        if (temp != null) {
            for (MentionBean bean:temp) {
                mCheckedSet.put(bean.userid, bean);
                mCurrentCheckedCount++;
            }
        }
    }
    public void setOnItemClickListener(ItemClickListener l) {
        mItemClickListener = l;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createItemViewHolder(viewGroup);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindItemViewHolder((ItemViewHolder) viewHolder, position);
    }


    /**
     * Fills a row from the item at this position of the currently shown, possibly filtered, list.
     */
    private void bindItemViewHolder(ItemViewHolder holder, int position) {

        CommentAssociationData data = getItem(position);
        if (!TextUtils.isEmpty(data.nickname)) {
            holder.mNickName.setText(data.nickname);
        } else {
            holder.mNickName.setText("");
        }
        ImageLoader.loadImage(holder.mUserImg, data.icon);

        // A user absent from the map is set unchecked explicitly, because a recycled view may
        // still show another user's tick.
        if(mCheckedSet.containsKey(data.uid)) {
            holder.mCheckBox.setChecked(mCheckedSet.get(data.uid).isChecked);
        } else {
            holder.mCheckBox.setChecked(false);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return mMentionList != null ? mMentionList.size() : 0;
    }


    public CommentAssociationData getItem(int position) {
        return mMentionList.get(position);
    }

    @Override
    public Filter getFilter() {
        // Built on first use around the list current at that moment. Later calls reuse it, so that
        // list stays the filter's source.
        if (mMentionListFilter == null) mMentionListFilter = new FriendsListFilter(mMentionList);
        return mMentionListFilter;
    }

    private RecyclerView.ViewHolder createItemViewHolder(ViewGroup viewGroup) {
        View view = mLayoutInflater.inflate(R.layout.adapter_mention_list_item, viewGroup, false);
        return new ItemViewHolder(view);
    }


    public interface ItemClickListener {
        void onItemClick(View view, int position, int currentCheckedCount);
    }

    /**
     * 添加数据
     */
    public void addList(ArrayList<CommentAssociationBean.CommentAssociationData> list) {
        // Appends in place and leaves selections alone. The caller must notify the adapter
        // afterwards.
        this.mMentionList.addAll(list);

    }

    /**
     * Resets the list, the selections and the count together, so the count keeps matching the map.
     */
    public void clear() {
        if (mMentionList != null && mMentionList.size() > 0) mMentionList.clear();
        if (mCheckedSet != null && mCheckedSet.size() > 0) mCheckedSet.clear();
        mCurrentCheckedCount = 0;
    }

    /**
     * 更新当前点击项的CheckBox状态
     */

    private void updateCheckBoxStatus(ItemViewHolder holder) {
        // The checkbox is read before it changes, so its state is the one from before this click.
        CommentAssociationBean.CommentAssociationData data = getItem(holder.getLayoutPosition());
        CheckBox check = holder.mCheckBox;
        if(mCheckedSet.containsKey(data.uid)) {
//            如果已经存在，说明当前被选中，可以取消, 也可能点击失败达到上限
            MentionBean bean = mCheckedSet.get(data.uid);
            boolean isChecked = check.isChecked();
            if (isChecked == false) {
                // Re-checking a known user obeys the limit. At a count of 10 the click only logs,
                // and the box stays clear.
                if (mCurrentCheckedCount < MAX_CHECKED_COUNT) {
                    mCurrentCheckedCount++;
                    bean.isChecked = !isChecked;
                    check.setChecked(bean.isChecked);
                } else {
                    Console.d(TAG, "Max Num " + mCurrentCheckedCount);
                }
            }
            else {//选中取消，需要修改Map
                // Unchecking always succeeds. The bean stays in the map with isChecked false, so a
                // later re-check reuses it.
                mCurrentCheckedCount--;
                bean.isChecked = !isChecked;
                check.setChecked(bean.isChecked);

            }


        } else {
            // A user seen for the first time gets a new bean only below the limit. The bean copies
            // the id, avatar, nickname and sort from the row data.
            if (mCurrentCheckedCount < MAX_CHECKED_COUNT) {
                //要构造新的Bean
                MentionBean bean = new MentionBean();
                bean.userid = data.uid;
                bean.userheader = data.icon;
                bean.nickname = data.nickname;
                // 反向是因为点击了是以后才进来的
                bean.isChecked = !check.isChecked();
                bean.sort = data.sort;
                // The count moves with the new state: up by one when the bean ends checked, down
                // by one otherwise.
                mCurrentCheckedCount = bean.isChecked == true ? mCurrentCheckedCount + 1 : mCurrentCheckedCount - 1;
                mCheckedSet.put(data.uid, bean);
                check.setChecked(bean.isChecked);

            } else {
                Console.d(TAG, "Max Num " + mCurrentCheckedCount);
            }
        }

    }

    /**
     * 获取艾特列表的Json字符串
     */
    public String getMentionListJsonString() {
        // Stays an empty string if serialisation throws.
        String re = "";
        try {
            ArrayList<MentionBean> mentionList = new ArrayList<MentionBean>();
            // Only beans still checked are written. Unchecked ones stay in the map but are left
            // out. The order follows HashMap iteration, not list order.
            for (Map.Entry<String, MentionBean> entry: mCheckedSet.entrySet()) {
                MentionBean bean = entry.getValue();
                if (bean.isChecked) mentionList.add(bean);
            }
            re = mGson.toJson(mentionList);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return re;
    }

    /**
     * The number of checked users as tracked by the toggle logic and by fetchCacheMentionList.
     */
    public int getCurrentSelectedMentionCount() {
        return mCurrentCheckedCount;
    }


}
