/*
 * Shows a list of users, each row with a nickname and an avatar, and narrows that list by nickname
 * through the Filterable contract. The constructor takes the caller's list as the adapter's
 * backing list, and attachedData, clear and getCommentList act on whichever list is current at the
 * time. getFilter builds its filter once, around the list held at that moment. Each filtering run
 * then works from that captured list, and publishResults swaps the result in as the new backing
 * list and redraws. A row click goes to the ItemClickListener with the row's view and its data
 * entry.
 */
package com.briretix.global.mimic.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.briretix.global.mimic.R;
import com.briretix.global.mimic.imageload.ImageLoader;
import com.briretix.global.mimic.network.http.bean.CommentAssociationBean;

import java.util.ArrayList;

public class CommentAssociationListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    private static final String TAG = "CommentAssociationListAdapter";
    private LayoutInflater mLayoutInflater;
    /**
     * Backing list for the rows. The constructor replaces this initial empty list with the
     * caller's list, and publishResults replaces it again with each filter result.
     */
    private ArrayList<CommentAssociationBean.CommentAssociationData> mCommentsAssociation = new ArrayList<>();


    private ItemClickListener mItemClickListener;

    /**
     * Created lazily by getFilter and kept for the adapter's lifetime.
     */
    private CommentAssociationFilter mCommentAssociationFilter;

    public CommentAssociationListAdapter(Context context, ArrayList<CommentAssociationBean.CommentAssociationData> commentsAssociation) {

        mLayoutInflater = LayoutInflater.from(context);

        // The caller's list is kept by reference, not copied, so changes made by either side are
        // seen by the other.
        mCommentsAssociation = commentsAssociation;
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

    private void bindItemViewHolder(ItemViewHolder viewHolder, final int position) {
        final CommentAssociationBean.CommentAssociationData commentAssociation = mCommentsAssociation.get(position);


        // A null or empty nickname is shown as an empty string, so a recycled row does not keep
        // the previous row's name.
        if (!TextUtils.isEmpty(commentAssociation.nickname)) {
            viewHolder.mNickName.setText(commentAssociation.nickname);
        } else {
            viewHolder.mNickName.setText("");
        }


        ImageLoader.loadImage(viewHolder.mUserImg, commentAssociation.icon);


        final View itemView = viewHolder.itemView;
        itemView.setClickable(true);
        setItemListener(viewHolder, commentAssociation, itemView);

    }

    private void setItemListener(ItemViewHolder viewHolder, final CommentAssociationBean.CommentAssociationData commentAssociationData, final View itemView) {
        // The click handler is attached only if a listener was set before this row is bound; rows
        // bound earlier stay without one until they are bound again.
        if (mItemClickListener != null) {
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the data entry captured at bind time, not the position, so the
                    // callback gets the entry the row was showing.
                    mItemClickListener.onItemClick(itemView, commentAssociationData);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mCommentsAssociation.size();
    }

    @Override
    public Filter getFilter() {
        if (mCommentAssociationFilter == null) {
            // The filter captures the list held now. Because publishResults later swaps
            // mCommentsAssociation, an empty constraint afterwards restores this captured list
            // rather than any later one.
            mCommentAssociationFilter = new CommentAssociationFilter(mCommentsAssociation);
        }
        return mCommentAssociationFilter;
    }

    private RecyclerView.ViewHolder createItemViewHolder(ViewGroup viewGroup) {
        View itemView = mLayoutInflater.inflate(R.layout.fragment_comment_list_item_comment_association, viewGroup, false);
        ItemViewHolder holder = new ItemViewHolder(itemView);

        holder.mNickName = (TextView) itemView.findViewById(R.id.activity_video_detail_item_nickName);

        holder.mUserImg = (SimpleDraweeView) itemView.findViewById(R.id.activity_video_detail_item_userHeader);

        return holder;
    }

    public void attachedData(ArrayList<CommentAssociationBean.CommentAssociationData> data) {
        // Appends without sending a change notification, so the RecyclerView shows the new rows
        // only after a notify call.
        mCommentsAssociation.addAll(data);
    }

    public ArrayList<CommentAssociationBean.CommentAssociationData> getCommentList() {
        return mCommentsAssociation;
    }

    public void clear() {
        // Empties the current list in place, which may be the caller's list or the last filter
        // result; no notification is sent.
        if (mCommentsAssociation != null && mCommentsAssociation.size() > 0) {
            mCommentsAssociation.clear();
        }
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder {

        TextView mNickName;
        SimpleDraweeView mUserImg;

        public ItemViewHolder(View itemView) {
            super(itemView);
        }
    }

    public interface ItemClickListener<T> {
        void onItemClick(View itemView, T t);
    }


    private class CommentAssociationFilter extends Filter {

        private ArrayList<CommentAssociationBean.CommentAssociationData> original;

        public CommentAssociationFilter(ArrayList<CommentAssociationBean.CommentAssociationData> list) {
            original = list;
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            FilterResults results = new FilterResults();

            // A null or empty constraint returns the captured list itself, so the full list comes
            // back.
            if (constraint == null || constraint.length() == 0) {
                results.values = original;
                results.count = original.size();
            } else {
                ArrayList<CommentAssociationBean.CommentAssociationData> mList = new ArrayList<>();
                for (CommentAssociationBean.CommentAssociationData s : original) {
                    // Case-sensitive substring match: the constraint "an" keeps "Dan" but not
                    // "ANDY".
                    if (s.nickname.contains(constraint)) {
                        mList.add(s);
                    }
                }
                results.values = mList;
                results.count = mList.size();
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Replaces the backing list with the result list and redraws everything, since the
            // filter reports no item ranges.
            mCommentsAssociation = (ArrayList<CommentAssociationBean.CommentAssociationData>) results.values;
            notifyDataSetChanged();
        }

    }

}
