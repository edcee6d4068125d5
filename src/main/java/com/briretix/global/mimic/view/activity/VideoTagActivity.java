/*
 * Shows a three-column grid of videos for one tag, with the tag name as the title and its
 * description above the grid. beforeCreateView reads the tag id, name and description from intent
 * extras. VideoTagController loads the list for that id and reports back through the
 * VideoTagListener callbacks. Those callbacks fill or replace the adapter's items and switch the
 * tap-refresh layout between loading, empty and network-error views. Pull-to-refresh,
 * tap-to-retry, item taps that open a web page in BrowserActivity, and a shoot button that opens
 * an external link are wired up in setListener.
 */
package com.briretix.global.mimic.view.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.briretix.global.mimic.R;
import com.briretix.global.mimic.network.http.bean.TagVideoResultBean;
import com.briretix.global.mimic.utils.ToastUtil;
import com.briretix.global.mimic.utils.ViewUtil;
import com.briretix.global.mimic.view.adapter.VideoTagAdapter;
import com.briretix.global.mimic.view.controller.VideoTagController;
import com.briretix.global.mimic.view.listener.VideoTagListener;
import com.briretix.global.mimic.widget.CommonTapRefreshLayout;
import com.briretix.global.mimic.widget.MimicTitleBar;
import com.briretix.global.mimic.widget.SpaceItemDecoration;
import com.briretix.global.mimic.widget.recyclerview.EndlessRecyclerOnScrollListener;

import java.util.ArrayList;

public class VideoTagActivity extends BaseActivity implements VideoTagListener, View.OnClickListener {

    /**
     * Used for both the grid columns and the spacing decoration, so the gaps line up with the
     * columns.
     */
    private static final int SPAN_COUNT = 3;
    /**
     * The %s is filled with the tapped video's id.
     */
    private static final String TAG_H5_URL = "http://www.videoapp.example/h5/#/video/%s";
    private CommonTapRefreshLayout mTapRefreshLayout;
    private MimicTitleBar mTitleBar;
    private TextView mTitleLabel;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private TextView mTagDesLabel;
    private RecyclerView mRecyclerView;
    private VideoTagAdapter mAdapter;
    private View mShootBtn;
    private VideoTagController mTagController;
    private String mTagId;
    private String mTag;
    private String mTagDescription;

    public static void launch(Context context, String tagId, String tagStr, String tagDes) {
        Intent intent = new Intent(context, VideoTagActivity.class);
        intent.putExtra("intent_param_param", tagId);
        intent.putExtra("intent_param_data", tagStr);
        intent.putExtra("intent_param_plus", tagDes);
        context.startActivity(intent);
    }

    @Override
    public void beforeCreateView() {
        // This activity is the controller's listener and receives the load callbacks below.
        mTagController = new VideoTagController(this);

        if (getIntent() != null) {
            // These keys must match the ones launch writes; any missing extra leaves its field
            // null.
            mTagId = getIntent().getStringExtra("intent_param_param");
            mTag = getIntent().getStringExtra("intent_param_data");
            mTagDescription = getIntent().getStringExtra("intent_param_plus");
        }
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_video_tag;
    }

    @Override
    public void initialView() {
        mTitleBar = findViewById(R.id.activity_video_tag_title_bar);
        mTitleLabel = (TextView) mTitleBar.getTitleView(MimicTitleBar.MIMIC_TYPE_CENTER);
        mTitleLabel.getPaint().setFakeBoldText(true);
        mSwipeRefreshLayout = findViewById(R.id.fragment_discover_item_swipe_refresh_layout);
        mTapRefreshLayout = findViewById(R.id.activity_video_tag_tap_layout);
        mRecyclerView = findViewById(R.id.activity_video_tag_recycler_view);
        mTagDesLabel = findViewById(R.id.activity_video_tag_description);
        mShootBtn = findViewById(R.id.activity_video_tag_shoot);

        mTitleBar.setBackgroundColor(Color.TRANSPARENT);
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, SPAN_COUNT));
        mRecyclerView.addItemDecoration(new SpaceItemDecoration(SPAN_COUNT, ViewUtil.dipToPx(3), true));
        // Attached to the RecyclerView in initialData, after the first load is requested.
        mAdapter = new VideoTagAdapter(this);
    }


    @Override
    public void setListener() {
        addOnRefreshListener();
        addOnTapListener();
        addOnScrollListener();
        addOnItemClickListener();
        addOnClickListener();
    }

    @Override
    public void initialData() {
        // Null or empty extras show as blank text.
        mTitleLabel.setText(TextUtils.isEmpty(mTag) ? "" : mTag);
        mTagDesLabel.setText(TextUtils.isEmpty(mTagDescription) ? "" : mTagDescription);
        mTagController.initVideoTagList(mTagId);
        mRecyclerView.setAdapter(mAdapter);
    }

    private void addOnRefreshListener() {
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh result replaces the grid's items through refreshListSuccess instead of
                // appending to them.
                mTagController.refreshVideoList(mTagId);
            }
        });
    }

    private void addOnTapListener() {
        mTapRefreshLayout.setOnTapListener(new CommonTapRefreshLayout.TapListener() {
            @Override
            public void onTapListener(View view) {
                // Tapping the error or empty view retries the first load, whose result is appended
                // through initListSuccess.
                mTagController.initVideoTagList(mTagId);
            }
        });
    }

    private void addOnScrollListener() {
        mRecyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
                // Swipe-refresh is enabled only while item 0 is fully visible, meaning the grid is
                // at the top. If item 3 is the first fully visible item, a downward swipe scrolls
                // the grid instead of refreshing it.
                if (layoutManager.findFirstCompletelyVisibleItemPosition() == 0) {
                    mSwipeRefreshLayout.setEnabled(true);
                } else {
                    mSwipeRefreshLayout.setEnabled(false);
                }
            }
        });
    }

    private void addOnClickListener() {
        mTitleBar.getTitleView(MimicTitleBar.MIMIC_TYPE_LEFT).setOnClickListener(this);
        mShootBtn.setOnClickListener(this);
    }

    private void addOnItemClickListener() {
        mAdapter.setOnItemClickListener(new VideoTagAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The position indexes the adapter's data list, so it follows the order in which
                // addData appended the items.
                TagVideoResultBean.TagVideo tagVideo = mAdapter.getData().get(position);
                BrowserActivity.launch(VideoTagActivity.this, String.format(TAG_H5_URL, tagVideo.id));
            }
        });
    }

    @Override
    public void beginLoading() {
        mTapRefreshLayout.displayLoadingView();

    }

    @Override
    public void endLoading() {
        // Both indicators are stopped because a load can start from either the tap layout or a
        // swipe refresh.
        mTapRefreshLayout.tapLayoutHasCompleted();
        mSwipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void networkError() {
        ToastUtil.displayToast(this, R.string.mimic_network_unavailable);
        // The error view replaces the grid only when nothing has loaded yet; once items are shown,
        // only the toast appears.
        if (mAdapter.getItemCount() == 0) {
            mTapRefreshLayout.displayNetworkErrorView();
        }
    }

    @Override
    public void serverError() {
        ToastUtil.displayToast(this, R.string.mimic_server_error);
    }

    @Override
    public void initListSuccess(ArrayList<TagVideoResultBean.TagVideo> dataList) {
        // Appends to the current items; refreshListSuccess clears first when a full replacement is
        // needed.
        mAdapter.addData(dataList);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void initListEmpty() {
        mTapRefreshLayout.setImageResources(R.drawable.icon_common_empty_date).displayEmptyView();
    }

    @Override
    public void refreshListSuccess(ArrayList<TagVideoResultBean.TagVideo> dataList) {
        // Clearing first makes the reused initListSuccess replace the old items instead of adding
        // to them.
        mAdapter.clear();
        initListSuccess(dataList);
    }

    @Override
    public void refreshListEmpty() {
        // Shows the empty view but leaves the adapter's existing items in place.
        initListEmpty();
    }

    @Override
    public void loadMoreSuccess(ArrayList<TagVideoResultBean.TagVideo> dataList) {

    }

    @Override
    public void noMoreList() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The title bar's left view closes the screen.
            case R.id.mimic_title_bar_left_view:
                finish();
                break;
            case R.id.activity_video_tag_shoot:
                shootNow();
                break;
        }
    }

    private void shootNow() {
        Intent intent= new Intent();
        intent.setAction("android.intent.action.VIEW");
        // Sends a VIEW intent for a fixed link, handled by whichever installed app resolves it.
        Uri content_url = Uri.parse("https://go.onelink.me/ONELINK_ID?pid=mimic");
        intent.setData(content_url);
        startActivity(intent);
    }
}
