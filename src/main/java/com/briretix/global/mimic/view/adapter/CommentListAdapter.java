/*
 * Renders a comment list framed by any number of header and footer views in one position space:
 * headers first, then comments, then footers. Headers and footers share one view type whose holder
 * is an empty FrameLayout, and the wanted view is placed into it at bind time. Comment rows show
 * nickname, time, avatar and content, where mentions of other users become white, clickable spans
 * that open that user's profile. Long press is offered only when the signed-in user uploaded the
 * video or wrote the comment. The add, remove and insert methods turn comment indexes into adapter
 * positions by adding the header count before notifying.
 */
package com.briretix.global.mimic.view.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.briretix.global.mimic.R;
import com.briretix.global.mimic.cache.UserInfo;
import com.briretix.global.mimic.imageload.ImageLoader;
import com.briretix.global.mimic.network.http.bean.CommentBean;
import com.briretix.global.mimic.view.activity.BaseActivity;
import com.briretix.global.mimic.view.activity.PersonalActivity;

import java.util.ArrayList;

public class CommentListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "CommentListAdapter";

    /**
     * View types. Headers and footers are told apart only by position, so both get a holder of the
     * same kind.
     */
    private static final int TYPE_HEADER = 0x01;
    private static final int TYPE_ITEM = 0x02;
    private static final int TYPE_FOOTER = 0x03;

    private LayoutInflater mLayoutInflater;

    /**
     * Views shown above and below the comments, in insertion order. Each one is placed inside a
     * holder's FrameLayout when bound.
     */
    private ArrayList<View> mHeaderInfos = new ArrayList<>();
    private ArrayList<View> mFooterInfos = new ArrayList<>();

    private ArrayList<CommentBean.CommentData> mComments = new ArrayList<>();

    /**
     * Cached by generateLayoutParams.
     */
    private ViewGroup.LayoutParams mLayoutParams;

    private ItemClickListener mItemClickListener;
    private ItemLongClickListener mItemLongClickListener;

    private BaseActivity mContext;
    //video detail page param
    private String mCurrentUserId;
    /**
     * Uploader of the video, compared with mCurrentUserId to decide who may long-press a comment.
     */
    private String mCurrentVideoUserId;

    private static final String SPACE = " ";
    private static final String AT = "@";

    public CommentListAdapter(
            BaseActivity baseActivity,
            ArrayList<CommentBean.CommentData> comments,
            String videoUserId) {

        mContext = baseActivity;
        mLayoutInflater = LayoutInflater.from(baseActivity);
        mComments = comments;
        UserInfo userInfo = new UserInfo(baseActivity);
        // The signed-in user's id is read once here; updateCurrentUserId replaces it later.
        mCurrentUserId = userInfo.getUserId();
        mCurrentVideoUserId = videoUserId;
    }

    public void updateCurrentUserId(String currentUserId) {
        mCurrentUserId = currentUserId;
    }

    public void setOnItemClickListener(ItemClickListener l) {
        mItemClickListener = l;
    }

    public void setOnLongItemClickListener(ItemLongClickListener l) {
        mItemLongClickListener = l;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder holder;
        // Only TYPE_ITEM gets a comment row. The header and footer types both get an empty
        // FrameLayout holder.
        if (viewType == TYPE_ITEM) {
            holder = createItemViewHolder(viewGroup);
        } else {
            holder = createHeaderFooterViewHolder(viewGroup);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Example with 2 headers, 5 comments and 1 footer: positions 0-1 are headers, 2-6 are
        // comments 0-4 (position minus 2), and 7 is footer 0 (7 - 2 - 5).
        if (position < mHeaderInfos.size()) {
            View headerView = mHeaderInfos.get(position);
            bindHeaderFooterViewHolder((HeaderFooterViewHolder) viewHolder, headerView);
        } else if (position >= mHeaderInfos.size() + mComments.size()) {
            View footView = mFooterInfos.get(position - mHeaderInfos.size() - mComments.size());
            bindHeaderFooterViewHolder((HeaderFooterViewHolder) viewHolder, footView);
        } else {
            bindItemViewHolder((ItemViewHolder) viewHolder, position - mHeaderInfos.size());
        }

    }

    @Override
    public int getItemViewType(int position) {
        // Uses the same boundaries as onBindViewHolder, so the holder cast there matches the type
        // chosen here.
        return position < mHeaderInfos.size() ? TYPE_HEADER :
                position >= mHeaderInfos.size() + mComments.size() ?
                        TYPE_FOOTER : TYPE_ITEM;
    }

    private void bindHeaderFooterViewHolder(HeaderFooterViewHolder viewHolder, View view) {
        // The container is emptied first because a recycled holder may still hold a different
        // header or footer.
        viewHolder.mBaseLayout.removeAllViews();
        viewHolder.mBaseLayout.addView(view);
    }

    private void bindItemViewHolder(ItemViewHolder viewHolder, final int position) {
        final CommentBean.CommentData comment = mComments.get(position);


        if (!TextUtils.isEmpty(comment.nickname)) {
            viewHolder.mNickName.setText(comment.nickname);
        } else {
            viewHolder.mNickName.setText("");
        }

        // Content is built as a SpannableString. The LinkMovementMethod is set so that clicks on
        // mention spans reach UserSpan.
        if (!TextUtils.isEmpty(comment.content)) {
            viewHolder.mContent.setText(formatContent(comment));
            viewHolder.mContent.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            viewHolder.mContent.setText("");
        }

        if (!TextUtils.isEmpty(comment.formatDate)) {
            viewHolder.mTime.setText(comment.formatDate);
        } else {
            viewHolder.mTime.setText("");
        }

        ImageLoader.loadImage(viewHolder.mUserImg, comment.icon);

        // Tapping the avatar opens the profile of the comment's author.
        viewHolder.mUserImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PersonalActivity.launch(mContext, comment.user_id, comment.icon, comment.nickname, 0);
            }
        });


        final View itemView = viewHolder.itemView;
        //only the video's uploader or the comment's author get the long click
        if (mCurrentUserId.equals(mCurrentVideoUserId) || mCurrentUserId.equals(comment.user_id)) {
            // Rows stay clickable in both branches; only long press depends on who the user is.
            itemView.setLongClickable(true);
            itemView.setClickable(true);
            setItemListener(viewHolder, comment, itemView, true);
        } else {
            itemView.setLongClickable(false);
            itemView.setClickable(true);
            setItemListener(viewHolder, comment, itemView, false);
        }


    }

    /**
     * canLong decides whether the long-press callback is attached. Each listener is attached only
     * if its interface was set before binding.
     */
    private void setItemListener(ItemViewHolder viewHolder, final CommentBean.CommentData comment, final View itemView, boolean canLong) {
        if (mItemLongClickListener != null) {
            if (canLong) {
                viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        mItemLongClickListener.onLongItemClick(itemView, comment);
                        // Returning true consumes the long press, so no click follows when the
                        // finger is lifted.
                        return true;
                    }
                });
            } else {
                // Cleared explicitly because a recycled row may still carry a long-press handler
                // from a comment the user was allowed to act on.
                viewHolder.itemView.setOnLongClickListener(null);
            }
        }
        if (mItemClickListener != null) {
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the comment captured at bind time, not the position.
                    mItemClickListener.onItemClick(itemView, comment);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Sum of all three sections; with 2 headers, 5 comments and 1 footer this is 8.
        return mHeaderInfos.size() + mFooterInfos.size() + mComments.size();
    }

    private RecyclerView.ViewHolder createItemViewHolder(ViewGroup viewGroup) {
        View itemView = mLayoutInflater.inflate(R.layout.fragment_comment_list_item_comment, viewGroup, false);
        ItemViewHolder holder = new ItemViewHolder(itemView);

        holder.mNickName = (TextView) itemView.findViewById(R.id.activity_video_detail_item_nickName);
        holder.mContent = (TextView) itemView.findViewById(R.id.activity_video_detail_item_content);
        holder.mTime = (TextView) itemView.findViewById(R.id.activity_video_detail_item_time);
        holder.mUserImg = (SimpleDraweeView) itemView.findViewById(R.id.activity_video_detail_item_userHeader);

        return holder;
    }

    private RecyclerView.ViewHolder createHeaderFooterViewHolder(ViewGroup viewGroup) {
        // Each header or footer holder is a bare FrameLayout, full width and content height,
        // filled later by bindHeaderFooterViewHolder.
        FrameLayout base = new FrameLayout(viewGroup.getContext());
        base.setLayoutParams(generateLayoutParams());
        HeaderFooterViewHolder viewHolder = new HeaderFooterViewHolder(base);
        return viewHolder;
    }

    public void attachedData(ArrayList<CommentBean.CommentData> data) {
        // Adds comments without a change notification; the new rows appear once the caller
        // notifies.
        mComments.addAll(data);
    }

    public ArrayList<CommentBean.CommentData> getCommentList() {
        return mComments;
    }

    public void clear() {
        // Empties in place the list passed to the constructor, without a notification.
        if (mComments != null && mComments.size() > 0) {
            mComments.clear();
        }
    }

    public void addHeader(View view) {
        // A view already present is ignored, so adding the same header twice leaves one entry.
        if (!mHeaderInfos.contains(view)) {
            mHeaderInfos.add(view);
            // The new header is the last one, so its adapter position is the header count minus
            // one.
            notifyItemInserted(mHeaderInfos.size() - 1);
        }
    }

    public void addFooter(View view) {
        if (!mFooterInfos.contains(view)) {
            mFooterInfos.add(view);
            // After adding, the new footer is the last row: with 1 header, 5 comments and now 2
            // footers, position 7 is notified.
            notifyItemInserted(
                    mHeaderInfos.size() + mComments.size() + mFooterInfos.size() - 1
            );
        }
    }

    public void removeHeader(View view) {
        if (mHeaderInfos.contains(view)) {
            // The position is taken before the view is dropped from the list, because indexOf
            // needs the view to still be there.
            notifyItemRemoved(mHeaderInfos.indexOf(view));
            mHeaderInfos.remove(view);
            // Detaches the view from its holder's container so it can later be added to another
            // parent.
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
        }
    }

    public void removeFooter(View view) {
        if (mFooterInfos.contains(view)) {
            // The footer index is offset by the headers and comments and is computed before
            // removal.
            notifyItemRemoved(mHeaderInfos.size() + mComments.size() + mFooterInfos.indexOf(view));
            mFooterInfos.remove(view);
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
        }
    }

    public void insertData(int position, CommentBean.CommentData data) {
        if (data != null) {
            mComments.add(position, data);
            // position is a comment index; with 1 header, insertData(0, c) notifies adapter
            // position 1. A null comment is ignored.
            notifyItemInserted(position + mHeaderInfos.size());
        }
    }

    public void removeData(int position) {
        mComments.remove(position);
        // position is a comment index and must be within the list; the adapter position adds the
        // header count.
        notifyItemRemoved(position + mHeaderInfos.size());
    }

    public void removeData(CommentBean.CommentData data) {
        // Finds the entry with equals. An entry that is not in the list is ignored.
        int position = mComments.indexOf(data);
        if (position != -1) {
            mComments.remove(position);
            notifyItemRemoved(position + mHeaderInfos.size());
        }
    }

    /**
     * One LayoutParams instance is shared by every header and footer container, matching the
     * parent's width and wrapping the content's height.
     */
    private ViewGroup.LayoutParams generateLayoutParams() {
        if (mLayoutParams == null) {
            mLayoutParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
        }
        return mLayoutParams;
    }

    private CharSequence formatContent(CommentBean.CommentData comment) {
        SpannableString spannableString = new SpannableString(comment.content);
        // Highlights the users in usermap whose match flag is false. A null map leaves the text
        // plain.
        if (comment.usermap != null) {
            int size = comment.usermap.size();
            for (int i = 0; i < size; i++) {
                CommentBean.Actor data = comment.usermap.get(i);
                if (!data.match) {
                    // The search text is "@", the nickname and a space. Content "hi @Ann ok" with
                    // nickname "Ann" finds "@Ann " at index 3 and spans 3 to 8. Only the first
                    // occurrence is marked, and a mention with no space after it is not found.
                    String str = AT + data.nickname + SPACE;
                    int pos = comment.content.indexOf(str);
                    if (-1 != pos) {
                        // Two spans cover the same range: one handles the click, the other paints
                        // the text white.
                        spannableString.setSpan(new UserSpan(mContext, data.userid), pos, pos + str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spannableString.setSpan(new ForegroundColorSpan(Color.WHITE), pos, pos + str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }
        }
        return spannableString;
    }

    private class HeaderFooterViewHolder extends RecyclerView.ViewHolder {

        FrameLayout mBaseLayout;

        public HeaderFooterViewHolder(View itemView) {
            super(itemView);
            mBaseLayout = (FrameLayout) itemView;
        }
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder {

        TextView mNickName;
        TextView mContent;
        TextView mTime;
        SimpleDraweeView mUserImg;

        public ItemViewHolder(View itemView) {
            super(itemView);
        }
    }

    public interface ItemClickListener<T> {
        void onItemClick(View itemView, T t);
    }

    public interface ItemLongClickListener<T> {
        void onLongItemClick(View itemView, T t);
    }

    /**
     * Clickable part of a mention. A tap opens the mentioned user's profile, passing only the user
     * id.
     */
    private class UserSpan extends ClickableSpan {
        private String mUserId;
        private BaseActivity mContext;

        public UserSpan(BaseActivity context, String userId) {
            mUserId = userId;
            mContext = context;
        }

        /**
         * Left empty so the span keeps the text's own paint, without the default link color or
         * underline; the white comes from the ForegroundColorSpan.
         */
        @Override
        public void updateDrawState(TextPaint ds) {
        }

        @Override
        public void onClick(View widget) {
            PersonalActivity.launch(mContext, mUserId, "", "", 0);
        }
    }

}
