/*
 * Shows notification messages, one row each, with an avatar, a text line, a time and, for
 * video-related types, a cover image. onBindViewHolder picks the avatar and the text builder from
 * the message's type string and formats add_time. It then attaches four click handlers that pass
 * the row's message to whichever callback the host set. The host owns the list through addData,
 * clear, removeData and getData, and none of them notifies the adapter, so the host must call a
 * notify method after any change. Each text builder colours either the whole line or its leading
 * part with a ForegroundColorSpan.
 */
package com.briretix.global.mimic.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.briretix.global.mimic.R;
import com.briretix.global.mimic.imageload.ImageLoader;
import com.briretix.global.mimic.network.http.bean.MessageBoxResponseBean;
import com.briretix.global.mimic.utils.MessageTimeFormatUtil;

import java.util.ArrayList;

public class MessageBoxAdapter extends RecyclerView.Adapter<MessageBoxAdapter.ViewHold> {

    private static final String TAG = "MessageBoxAdapter";

    /**
     * 列表信息
     */
    private ArrayList<MessageBoxResponseBean.MessageBean> mList;

    /**
     * Used both to inflate rows and to read the strings and colours for the message text.
     */
    private Context mContext;

    /**
     * The callbacks start as null. Each click handler checks for null, so any of them may be left
     * unset.
     */
    ItemLongClickListener mItemLongClickListener;

    OnHeadImageClickListener mOnHeadImageClickListener;

    OnContentClickListener mOnContentClickListener;

    OnVideoImageClickListener mOnVideoImageClickListener;

    public MessageBoxAdapter(Context context){
        mContext = context;
        mList = new ArrayList<>();
    }

    public void setOnLongItemClickListener(ItemLongClickListener onItemLongClickListener) {
        mItemLongClickListener = onItemLongClickListener;
    }

    public void setOnHeadImageClickListener(OnHeadImageClickListener onHeadImageClickListener){
        mOnHeadImageClickListener = onHeadImageClickListener;
    }

    public void setOnContentClickListener( OnContentClickListener onContentClickListener) {
        mOnContentClickListener = onContentClickListener;
    }

    public void setOnVideoImageClickListener(OnVideoImageClickListener onVideoImageClickListener){
        mOnVideoImageClickListener = onVideoImageClickListener;
    }

    /**
     * With isPreivous true the batch goes in front of the existing items, keeping its own order;
     * otherwise it is appended. Example: list [C, D] with batch [A, B] gives [A, B, C, D] in the
     * first case and [C, D, A, B] in the second.
     */
    public void addData(ArrayList<MessageBoxResponseBean.MessageBean> list, boolean isPreivous) {

        if (isPreivous){
            mList.addAll(0, list);
        }else {
            mList.addAll(list);
        }
    }

    public void clear(){
        mList.clear();
    }

    /**
     * Returns the live list, not a copy, so edits through it change what the adapter shows.
     */
    public ArrayList<MessageBoxResponseBean.MessageBean> getData(){
        return mList;
    }

    public void removeData(MessageBoxResponseBean.MessageBean messageBean){
        // Removes the first element equal to the given bean, using MessageBean's equals.
        mList.remove(messageBean);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public MessageBoxAdapter.ViewHold onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent is passed so the row's layout params resolve, but the row is not attached,
        // since RecyclerView attaches it itself.
        View inflate = LayoutInflater.from(mContext).inflate(R.layout.item_message_box_adapter, parent, false);
        return new ViewHold(inflate);
    }

    @Override
    public void onBindViewHolder(final MessageBoxAdapter.ViewHold holder, final int position) {
        final MessageBoxResponseBean.MessageBean messageBean = mList.get(position);
        // Official types always use the fixed official avatar and never load a sender icon.
        if ("tag".equals(messageBean.type) || "video_feature".equals(messageBean.type)){
            holder.mHeadIamge.setImageResource(R.drawable.item_message_box_official_message_head_iamge);
        }else {
            // The default image is set first, so a recycled row does not keep the previous
            // sender's avatar when no icon is given.
            holder.mHeadIamge.setImageResource(R.drawable.message_box_default_head_image);
            if (!TextUtils.isEmpty(messageBean.icon)){
                ImageLoader.loadImage(holder.mHeadIamge, messageBean.icon, R.drawable.icon_common_default_hear_image);
            }
        }

        // The time stays 0 when add_time is empty.
        long time = 0;
        if (!TextUtils.isEmpty(messageBean.add_time)){
            try{
                // A non-numeric add_time is ignored, which also leaves the time at 0.
                time = Long.parseLong(messageBean.add_time);
            }catch (NumberFormatException e){

            }
        }
        // add_time holds seconds. Multiplying by 1000 gives the milliseconds the formatter takes:
        // 1500000000 becomes 1500000000000. Because time is a long, the product stays in range.
        holder.mTime.setText(MessageTimeFormatUtil.format(time * 1000));

        //follows 关注了您
        if ("follows".equals(messageBean.type)){
            // Each type branch sets both the text and the cover's visibility, so a matched row
            // never shows a stale cover from a recycled view.
            setTypeFolloews(holder, messageBean);
        }else if ("comments".equals(messageBean.type)){ //评论了你的视频
            setTypeComments(holder, messageBean);
        }else if ("likes".equals(messageBean.type)){
            setViewOnTypeLikes(holder, messageBean);
        }else if("video_at".equals(messageBean.type)){
            setViewVideoAt(holder, messageBean);
        }else if("video_inspire".equals(messageBean.type)){
            setViewOnTypeVideoInspire(holder, messageBean);
        }else if ("tag".equals(messageBean.type)){
            setViewOnTypeTag(holder, messageBean);
        }else if ("video_feature".equals(messageBean.type)){
            setViewVideoFeature(holder, messageBean);
        }

        // Listeners are set again on every bind so they capture this row's messageBean. A handled
        // long press is consumed, so the content click does not fire afterwards.
        holder.mContentLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mItemLongClickListener != null){
                    // A handled long press returns true, which consumes it.
                    mItemLongClickListener.onLongItemClick(messageBean);
                    return true;
                }
                // With no callback set, false lets the touch go on to ordinary click handling.
                return false;
            }
        });

        holder.mHeadIamge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnHeadImageClickListener != null){
                    mOnHeadImageClickListener.onClick(messageBean);
                }
            }
        });

        holder.mContentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnContentClickListener != null){
                    mOnContentClickListener.onClick(messageBean);
                }
            }
        });

        holder.mVideoIamge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnVideoImageClickListener != null){
                    mOnVideoImageClickListener.onClick(messageBean);
                }
            }
        });
    }

    /**
     * 关注了您
     */
    private void setTypeFolloews(MessageBoxAdapter.ViewHold holder, MessageBoxResponseBean.MessageBean messageBean){
        // The sender's name and the localized phrase are joined by one space, and the whole line
        // takes the follows colour.
        SpannableString content = new SpannableString(messageBean.from_nickname + " " + mContext.getResources().getString(R.string.message_box_adapter_follows_you));
        content.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.message_box_adapter_follows_text_color)), 0, content.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        holder.mContent.setText(content);
        holder.mVideoIamge.setVisibility(View.GONE);
    }

    /**
     * 评论了你的视频
     */
    private void setTypeComments(MessageBoxAdapter.ViewHold holder, MessageBoxResponseBean.MessageBean messageBean){
        SpannableString content;
        String text;
        // A non-empty usermap selects the mention wording and colour instead of the plain comment
        // ones.
        if (messageBean.usermap == null || messageBean.usermap.size() == 0){
            text = messageBean.from_nickname + " " + mContext.getResources().getString(R.string.message_box_adapter_comment_part_text) + " ";
            content = new SpannableString(text + messageBean.content);
            // Only the prefix, which ends in a space, is coloured, and the comment body after it
            // keeps the default colour. With nickname "Ann" and phrase "commented:", text is "Ann
            // commented: ", and the span covers indices 0 to 15.
            content.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.message_box_adapter_comment_text_color)), 0, text.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }else {//at 了你评论了你的视频
            text = messageBean.from_nickname + " " + mContext.getResources().getString(R.string.message_box_adapter_comment_at_part_text) + " ";
            content = new SpannableString(text + messageBean.content);
            content.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.message_box_adapter_comment_at_text_color)), 0, text.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        holder.mContent.setText(content);

        // The cover is shown only when its address is non-empty; otherwise it is hidden.
        if (!TextUtils.isEmpty(messageBean.video_cover_addr)){
            holder.mVideoIamge.setVisibility(View.VISIBLE);
            ImageLoader.loadImage(holder.mVideoIamge, messageBean.video_cover_addr, R.drawable.item_discover_video_list_default_cover);
        }else {
            holder.mVideoIamge.setVisibility(View.GONE);
        }
    }


    /**
     * 赞了你的视频
     */
    private void setViewOnTypeLikes(MessageBoxAdapter.ViewHold holder, MessageBoxResponseBean.MessageBean messageBean){
        // The whole line takes the like colour. The cover is shown only when its address is
        // non-empty.
        SpannableString content = new SpannableString(messageBean.from_nickname + " " + mContext.getResources().getString(R.string.message_box_adapter_like_part_text));
        content.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.message_box_adapter_like_text_color)), 0, content.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        holder.mContent.setText(content);

        if (!TextUtils.isEmpty(messageBean.video_cover_addr)){
            holder.mVideoIamge.setVisibility(View.VISIBLE);
            ImageLoader.loadImage(holder.mVideoIamge, messageBean.video_cover_addr, R.drawable.item_discover_video_list_default_cover);
        }else {
            holder.mVideoIamge.setVisibility(View.GONE);
        }
    }

    /**
     * 在视频中提到了你
     */
    private void setViewVideoAt(MessageBoxAdapter.ViewHold holder, MessageBoxResponseBean.MessageBean messageBean){
        // The phrase is fixed English text rather than a string resource, and it reuses the like
        // colour.
        SpannableString content = new SpannableString(messageBean.from_nickname + " mentioned you in a video");
        content.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.message_box_adapter_like_text_color)), 0, content.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        holder.mContent.setText(content);

        if (!TextUtils.isEmpty(messageBean.video_cover_addr)){
            holder.mVideoIamge.setVisibility(View.VISIBLE);
            ImageLoader.loadImage(holder.mVideoIamge, messageBean.video_cover_addr, R.drawable.item_discover_video_list_default_cover);
        }else {
            holder.mVideoIamge.setVisibility(View.GONE);
        }
    }

    /**
     * mimic了你的视频
     */
    private void setViewOnTypeVideoInspire(MessageBoxAdapter.ViewHold holder, MessageBoxResponseBean.MessageBean messageBean){
        // Fixed English text again, coloured and given a cover in the same way as a like.
        SpannableString content = new SpannableString(messageBean.from_nickname + " mimicked your video");
        content.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.message_box_adapter_like_text_color)), 0, content.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        holder.mContent.setText(content);

        if (!TextUtils.isEmpty(messageBean.video_cover_addr)){
            holder.mVideoIamge.setVisibility(View.VISIBLE);
            ImageLoader.loadImage(holder.mVideoIamge, messageBean.video_cover_addr, R.drawable.item_discover_video_list_default_cover);
        }else {
            holder.mVideoIamge.setVisibility(View.GONE);
        }
    }

    /**
     * 官方消息，平台消息
     */
    private void setViewOnTypeTag(MessageBoxAdapter.ViewHold holder, MessageBoxResponseBean.MessageBean messageBean){
        // The title plus a newline forms the coloured first line, and the body follows on the next
        // line in the default colour.
        String text = messageBean.title + "\n";
        SpannableString content = new SpannableString(text + messageBean.content);
        content.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.message_box_adapter_comment_text_color)), 0, text.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        holder.mContent.setText(content);
        holder.mVideoIamge.setVisibility(View.GONE);
    }

    /**
     * 视频被精选
     */
    private void setViewVideoFeature(MessageBoxAdapter.ViewHold holder, MessageBoxResponseBean.MessageBean messageBean){
        // Fixed text. The sender's name is not used for this type.
        SpannableString content = new SpannableString("Your video is featured, congratulations!");
        content.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.message_box_adapter_like_text_color)), 0, content.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        holder.mContent.setText(content);

        if (!TextUtils.isEmpty(messageBean.video_cover_addr)){
            holder.mVideoIamge.setVisibility(View.VISIBLE);
            ImageLoader.loadImage(holder.mVideoIamge, messageBean.video_cover_addr, R.drawable.item_discover_video_list_default_cover);
        }else {
            holder.mVideoIamge.setVisibility(View.GONE);
        }
    }

    /**
     * Looks up the row's views once, so binding does not repeat findViewById.
     */
    class ViewHold extends RecyclerView.ViewHolder{
        /**
         * 整个view
         */
        public View mItemView;

        /**
         * 头像
         */
        public SimpleDraweeView mHeadIamge;

        /**
         * 内容layout
         */
        public View mContentLayout;

        /**
         * 中间内容
         */
        public TextView mContent;

        /**
         * 时间
         */
        public TextView mTime;

        /**
         * 相关视频
         */
        public SimpleDraweeView mVideoIamge;

        public ViewHold(View itemView) {
            super(itemView);
            mItemView = itemView;
            mHeadIamge = (SimpleDraweeView) itemView.findViewById(R.id.head_image);
            mContentLayout = itemView.findViewById(R.id.content_layout);
            mContent = (TextView) itemView.findViewById(R.id.content);
            mTime = (TextView) itemView.findViewById(R.id.time);
            mVideoIamge = (SimpleDraweeView) itemView.findViewById(R.id.video_image);
        }
    }

    /**
     * Receives the message whose content area was long-pressed.
     */
    public interface ItemLongClickListener{
        void onLongItemClick(MessageBoxResponseBean.MessageBean messageBean);
    }

    /**
     * Receives the message whose avatar was tapped.
     */
    public interface OnHeadImageClickListener{
        void onClick(MessageBoxResponseBean.MessageBean messageBean);
    }

    /**
     * Receives the message whose content area was tapped.
     */
    public interface OnContentClickListener{
        void onClick(MessageBoxResponseBean.MessageBean messageBean);
    }

    /**
     * Receives the message whose video cover was tapped.
     */
    public interface OnVideoImageClickListener{
        void onClick(MessageBoxResponseBean.MessageBean messageBean);
    }
}
