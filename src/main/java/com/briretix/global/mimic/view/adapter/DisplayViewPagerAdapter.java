/*
 * Feeds a vertical pager of video pages from a list of VideoBean, pairing each video id with a
 * VideoDisplayController that is created on first display and then cached in a map. Only four page
 * views ever exist: a position picks its view by position modulo four, inflates it on first use,
 * and rebinds it to that position's controller on each later use. setVideoList swaps the list and
 * drops every cached controller, while addVideoList appends and keeps them. getController lets
 * callers reach the cached controller for a position.
 */
package com.briretix.global.mimic.view.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.briretix.global.mimic.R;
import com.briretix.global.mimic.network.http.bean.VideoBean;
import com.briretix.global.mimic.utils.ViewUtil;
import com.briretix.global.mimic.view.controller.VideoDisplayController;
import com.briretix.global.mimic.widget.TextureVideoView;
import com.briretix.global.mimic.widget.verticalviewpager.PagerAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class DisplayViewPagerAdapter extends PagerAdapter {

    private Context mContext;

    private LayoutInflater mInflater;

    private ArrayList<VideoBean> mVideoList;

    /**
     * Pool of page views indexed by position % 4, so positions 1, 5 and 9 all resolve to the same
     * View instance and its Holder.
     */
    private View[] mViewArrays = new View[4];

    /**
     * Controllers keyed by VideoBean.id, so two list entries with the same id share one
     * controller, whose stored position is the one from its first instantiation.
     */
    private HashMap<String, VideoDisplayController> mController;

    /**
     * Passed unchanged to every controller's resetView.
     */
    private int mFromTag;

    /**
     * Loaded once here and handed to each controller on every reset.
     */
    private Drawable mBackground;

    public DisplayViewPagerAdapter(Context context, int fromTag) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mController = new HashMap<String, VideoDisplayController>();
        mFromTag = fromTag;

        mBackground = context.getResources().getDrawable(R.drawable.fragment_display_video_place_holder);
    }

    /**
     * Keeps the caller's list reference and clears the controllers built for the old ids;
     * notifying the pager of the change is left to the caller.
     */
    public void setVideoList(ArrayList<VideoBean> videoList) {
        mVideoList = videoList;
        mController.clear();
    }

    /**
     * Appends into the current list and keeps the cached controllers; needs a non-null list from
     * setVideoList first.
     */
    public void addVideoList(ArrayList<VideoBean> videoList) {
        mVideoList.addAll(videoList);
    }

    public ArrayList<VideoBean> getVideoList() {
        return mVideoList;
    }

    /**
     * Yields null when the position is past the end, when no page has yet been instantiated for
     * that video's id, or when the lookup throws (a null list or a negative index), since the
     * exception is swallowed.
     */
    public VideoDisplayController getController(int position) {
        VideoDisplayController displayController = null;
        try {
            int size = mVideoList.size();
            displayController = (position >= size) ? null : mController.get(mVideoList.get(position).id);
        } catch (Exception e) {
        }
        return displayController;
    }

    @Override
    public int getCount() {
        return mVideoList == null ? 0 : mVideoList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page View itself as the key object, so an identity check is
        // enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        VideoBean bean = mVideoList.get(position);

        // The controller is reused across visits to the same id; its position is set only when it
        // is first created.
        VideoDisplayController controller = mController.get(bean.id);
        if(controller == null) {
            controller = new VideoDisplayController(mContext, bean);
            controller.setControllerPosition(position);
            mController.put(bean.id, controller);
        }

        Holder holder = null;
        // Pick the pooled view for this slot; on first use it is inflated without attaching,
        // because securityAddView adds it to the container below.
        View item = mViewArrays[position % mViewArrays.length];
        if(item == null) {
            item = mInflater.inflate(R.layout.item_video_display, container, false);
            holder = new Holder();
            holder.bind(item);
            item.setTag(holder);
            mViewArrays[position % 4] = item;
        } else {
            // The Holder was stored in the view's tag when the view was inflated, so no view
            // lookups repeat.
            holder = (Holder) item.getTag();
        }

        // The pooled widgets may last have shown another video, so this page's controller takes
        // the holder and is reset with the source tag and placeholder background.
        controller.bind(holder);
        controller.resetView(mFromTag, mBackground);

        ViewUtil.securityAddView(container, item);

        return item;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only the view is detached; the controller stays cached in mController for a later visit.
        ViewUtil.securityRemoveView(container, (View) object);
    }

    /**
     * Holds the widget references of one item_video_display page, looked up once per pooled view.
     */
    public static class Holder {

        public FrameLayout display;
        public SimpleDraweeView thumbnail;
        public ProgressBar loader;
        public TextView progress;
        public TextView name;
        public TextView views;
        public ImageButton share;
        public TextView praise;
        public TextView comment;
        public TextView commentCount;
        public View voiceRecord;
        public View voiceLoading;
        public SimpleDraweeView placeHolder;
        public ImageView delete;
        public TextureVideoView player1;
        public SimpleDraweeView personalPage;

        public void bind(View view) {
            display = (FrameLayout) view.findViewById(R.id.layout_display);

            thumbnail = (SimpleDraweeView) view.findViewById(R.id.imageview_thumbnail);

            loader = (ProgressBar) view.findViewById(R.id.progress_loading);

            progress = (TextView) view.findViewById(R.id.textview_progress);

            name = (TextView) view.findViewById(R.id.textview_name);

            views = (TextView) view.findViewById(R.id.textview_views);

            share = (ImageButton) view.findViewById(R.id.imagebutton_share);

            praise = (TextView) view.findViewById(R.id.item_video_display_praise);

            comment = (TextView) view.findViewById(R.id.item_video_display_comment);

            commentCount = (TextView) view.findViewById(R.id.item_video_display_comment_count);

            voiceRecord = view.findViewById(R.id.item_video_display_voice_record);

            voiceLoading = view.findViewById(R.id.item_video_display_voice_loading);

            placeHolder = (SimpleDraweeView) view.findViewById(R.id.item_video_display_place_holder);

            delete = (ImageView) view.findViewById(R.id.item_video_display_delete);

            player1 = (TextureVideoView) view.findViewById(R.id.videoview_player1);

            personalPage = (SimpleDraweeView) view.findViewById(R.id.item_video_display_personal_page);
        }

    }

}
