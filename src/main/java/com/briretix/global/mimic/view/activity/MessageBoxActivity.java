/*
 * Shows the message inbox as a paged list, requesting each page with the mBudss value read from
 * UserInfo. A first request fetches up to PAGE_SIZE messages. Pull-to-refresh asks for messages
 * around the first shown id, and scrolling to the end asks for messages after the last shown id.
 * All three list requests share one listener and the state field mRequestMessageListState, which
 * is set before a request is queued and returned to IS_IDLE when its reply is handled. Row taps
 * open a profile, comment thread, hashtag page or video depending on the message type, and a long
 * press deletes a message after confirmation.
 */
package com.briretix.global.mimic.view.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.volley.ParseError;
import com.android.volley.VolleyError;
import com.briretix.global.mimic.R;
import com.briretix.global.mimic.cache.UserInfo;
import com.briretix.global.mimic.logger.Console;
import com.briretix.global.mimic.logger.statistics.PersonDataRefererStatistics;
import com.briretix.global.mimic.network.http.BaseRequest;
import com.briretix.global.mimic.network.http.MimicRequestListener;
import com.briretix.global.mimic.network.http.RequestHttpApi;
import com.briretix.global.mimic.network.http.RequestManager;
import com.briretix.global.mimic.network.http.bean.HotVideoBean;
import com.briretix.global.mimic.network.http.bean.MessageBoxResponseBean;
import com.briretix.global.mimic.network.http.bean.ResponseBean;
import com.briretix.global.mimic.network.http.bean.VideoBean;
import com.briretix.global.mimic.utils.MimicToast;
import com.briretix.global.mimic.view.adapter.MessageBoxAdapter;
import com.briretix.global.mimic.widget.CommonConfirmDialog;
import com.briretix.global.mimic.widget.CommonProgressDialog;
import com.briretix.global.mimic.widget.CommonTapRefreshLayout;
import com.briretix.global.mimic.widget.HorizontalDividerItemDecoration;
import com.briretix.global.mimic.widget.MimicTitleBar;
import com.briretix.global.mimic.widget.ScrollTapRefreshLayout;
import com.briretix.global.mimic.widget.recyclerview.EndlessRecyclerOnScrollListener;
import com.briretix.global.mimic.widget.recyclerview.HeaderAndFooterRecyclerViewAdapter;
import com.briretix.global.mimic.widget.recyclerview.LoadingFooter;
import com.briretix.global.mimic.widget.recyclerview.RecyclerViewStateUtils;

import java.util.ArrayList;

public class MessageBoxActivity extends BaseActivity {
    /**
     * Tag passed to Console.d for the list-loading log lines.
     */
    public static final String TAG = "MessageBoxActivity";

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mRecyclerView;
    private ScrollTapRefreshLayout mEmptyView;
    private MessageBoxAdapter mMessageBoxAdapter;
    private HeaderAndFooterRecyclerViewAdapter mFooterAdapter;
    private CommonProgressDialog mProgressDialog;

    /**
     * Read in initialData and sent with every list, video and delete request, so it is null until
     * initialData has run.
     */
    private String mBudss;

    /**
     * Page size sent with every list request; a reply with fewer items than this is taken as the
     * end of the list and sets the footer to TheEnd.
     */
    public static final int PAGE_SIZE = 20;

    /**
     * Only one list request runs at a time: firstLoadMessageList, the refresh gesture and
     * end-of-list loading check for IS_IDLE first, and the reply handlers choose their branch from
     * this state.
     */
    public final int IS_IDLE = 0;
    public final int IS_FIRST_LOAD = 1;
    public final int IS_LOAD_NEW = 2;
    public final int IS_LOAD_OLD = 3;
    private int mRequestMessageListState = IS_IDLE;
    /**
     * Cursors copied from auto_increment_id: mFirstMessageId is the top row and anchors refresh,
     * mLastMessageId the bottom row and anchors older pages; a null mFirstMessageId means no page
     * has loaded, so refresh repeats the first load.
     */
    private String mFirstMessageId = null;
    private String mLastMessageId = null;

    private MimicTitleBar mTitleBar;
    private TextView mTitleLabel;
    private TextView mBack;

    private CommonConfirmDialog mDeleteConfirmDialog;

    /**
     * Message picked by the latest long press; deleteMessageOperation sends its messageId and the
     * delete listener removes this same object from the adapter.
     */
    private MessageBoxResponseBean.MessageBean mCurrentDeleteMessageData;

    public static final String UID = "uid";
    public static final String NAME = "nick_name";

    @Override
    public int getMainLayout() {
        return R.layout.activity_message_box;
    }

    @Override
    public void initialView() {
        mSwipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        mRecyclerView = findViewById(R.id.recycler_view);
        // onScrolled casts the layout manager back to LinearLayoutManager to find the first fully
        // visible row, so it must stay a LinearLayoutManager.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        mRecyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this)
                .drawable(R.drawable.fragment_mine_row_separator)
                .size(getResources().getDimensionPixelSize(R.dimen.item_activity_message_box_list_divider_size))
                .build());

        // Overlay that stands in for the list while loading, when empty and after a network error;
        // it is hidden once a first page with items arrives.
        mEmptyView = findViewById(R.id.exception_view);

        mTitleBar = findViewById(R.id.titleBar);
        mTitleLabel = (TextView) mTitleBar.getTitleView(MimicTitleBar.MIMIC_TYPE_CENTER);
        mBack = (TextView) mTitleBar.getTitleView(MimicTitleBar.MIMIC_TYPE_LEFT);

        mTitleLabel.setText(getResources().getString(R.string.activity_message_box_title));

        // The adapter is only created here; setListener registers its callbacks on it and
        // initialData wraps it in the footer adapter, so both rely on this having run first.
        mMessageBoxAdapter = new MessageBoxAdapter(this);
    }

    @Override
    public void setListener() {
        // A refresh starts a request only when idle: with no cursor yet it repeats the first load,
        // otherwise it loads from mFirstMessageId. When busy the spinner is stopped at once;
        // otherwise the list listener stops it when the reply arrives.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mSwipeRefreshLayout.setRefreshing(true);
                if (mRequestMessageListState == IS_IDLE) {
                    if (mFirstMessageId == null) {
                        firstLoadMessageList();
                    } else {
                        loadNewMessageList();
                    }

                } else {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }
        });

        // Asks for the next page after mLastMessageId when the end of the list is reached, unless
        // another list request is still running.
        mRecyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener() {
            @Override
            public void onLoadNextPage(View view) {
                if (mRequestMessageListState == IS_IDLE) {
                    loadOldMessageList();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
                // Refresh is enabled only while row 0 is completely visible, so a downward drag in
                // mid-list scrolls instead of refreshing; after scrolling until row 3 is the first
                // full row, firstPos is 3 and refresh is off.
                int firstPos = layoutManager.findFirstCompletelyVisibleItemPosition();
                if (firstPos == 0) {
                    mSwipeRefreshLayout.setEnabled(true);
                } else {
                    mSwipeRefreshLayout.setEnabled(false);
                }
            }
        });

        mEmptyView.setOnTabListener(new CommonTapRefreshLayout.TapListener() {
            @Override
            public void onTapListener(View view) {
                // A tap on the empty or error view retries the first load, and the loading view is
                // shown only when that call actually queued a request.
                if (firstLoadMessageList()) {
                    if (mEmptyView != null) {
                        mEmptyView.displayLoadingView();
                        mEmptyView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageBoxActivity.this.onBackPressed();
            }
        });

        // Long press stores the row's message so the confirm button knows which one to delete.
        mMessageBoxAdapter.setOnLongItemClickListener(new MessageBoxAdapter.ItemLongClickListener() {
            @Override
            public void onLongItemClick(MessageBoxResponseBean.MessageBean messageData) {
                mCurrentDeleteMessageData = messageData;
                displayDeleteConfirmDialog();
            }
        });

        mMessageBoxAdapter.setOnHeadImageClickListener(new MessageBoxAdapter.OnHeadImageClickListener() {
            @Override
            public void onClick(MessageBoxResponseBean.MessageBean messageBean) {
                boolean tag = "tag".equals(messageBean.type);
                boolean feature = "video_feature".equals(messageBean.type);

                if (tag || feature) {
                    // 话题、视频被推荐消息不跳转用户页
                    return;
                }
                // Opens the sender's profile with request code 2022, then reports a referer
                // statistic chosen by message type.
                PersonalActivity.launch(MessageBoxActivity.this, messageBean.from_user_id,
                        messageBean.icon, messageBean.from_nickname, 2022);

                reportStatisticsOnHeadImageClick(messageBean);
            }
        });

        mMessageBoxAdapter.setOnContentClickListener(new MessageBoxAdapter.OnContentClickListener() {
            @Override
            public void onClick(MessageBoxResponseBean.MessageBean messageBean) {
                // Body taps are dispatched on messageBean.type: follows opens the sender's
                // profile, comments opens the comment page, tag opens the hashtag page by title,
                // and likes, video_at, video_inspire and video_feature open the video; other types
                // do nothing.
                if ("follows".equals(messageBean.type)) {
                    PersonalActivity.launch(MessageBoxActivity.this, messageBean.from_user_id,
                            messageBean.icon, messageBean.from_nickname, 2022);

                    // Inside this branch the type is already follows, so follow_cell is the label
                    // sent with the sender id.
                    if ("follows".equals(messageBean.type)) {
                        PersonDataRefererStatistics.reportPersonDataReferer(
                                "follow_cell", messageBean.from_user_id);
                    } else if ("likes".equals(messageBean.type)) {
                        PersonDataRefererStatistics.reportPersonDataReferer(
                                "like_cell", messageBean.from_user_id);
                    }


                } else if ("comments".equals(messageBean.type)) {
                    CommentActivity.launchFormMessageBox(MessageBoxActivity.this,
                            messageBean.to_feed_id, messageBean.to_user_id, messageBean.video_id,
                            messageBean.from_nickname, messageBean.from_user_id);

                } else if ("likes".equals(messageBean.type)) {
                    openVideo(messageBean.video_id);

                } else if ("video_at".equals(messageBean.type)) {
                    openVideo(messageBean.video_id);

                } else if ("video_inspire".equals(messageBean.type)) {
                    openVideo(messageBean.video_id);

                } else if ("tag".equals(messageBean.type)) {
                    HashtagPageActivity.launch(MessageBoxActivity.this, messageBean.title);

                } else if ("video_feature".equals(messageBean.type)) {
                    openVideo(messageBean.video_id);
                }

            }
        });

        mMessageBoxAdapter.setOnVideoImageClickListener(new MessageBoxAdapter.OnVideoImageClickListener() {
            @Override
            public void onClick(MessageBoxResponseBean.MessageBean messageBean) {
                // Thumbnail taps open the video whatever the message type.
                openVideo(messageBean.video_id);
            }
        });
    }

    @Override
    public void initialData() {
        // The message adapter is wrapped so a LoadingFooter can sit under the list; footer state
        // and getFooterView go through this wrapper, and page loads notify it rather than the
        // inner adapter.
        mFooterAdapter = new HeaderAndFooterRecyclerViewAdapter(mMessageBoxAdapter);
        mRecyclerView.setAdapter(mFooterAdapter);

        UserInfo info = new UserInfo(this);
        // Must be read before the first list request below, which sends it.
        mBudss = info.getBduss();
        if (firstLoadMessageList()) {
            if (mEmptyView != null) {
                mEmptyView.displayLoadingView();
                mEmptyView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Picks the referer label from the type: follows gives follow_cell, likes gives like_cell, and
     * comments and video_at both give comment_cell; any other type reports nothing.
     */
    private void reportStatisticsOnHeadImageClick(MessageBoxResponseBean.MessageBean messageBean) {
        if ("follows".equals(messageBean.type)) {
            PersonDataRefererStatistics.reportPersonDataReferer(
                    "follow_cell", messageBean.from_user_id);

        } else if ("likes".equals(messageBean.type)) {
            PersonDataRefererStatistics.reportPersonDataReferer(
                    "like_cell", messageBean.from_user_id);

        } else if ("comments".equals(messageBean.type)) {
            PersonDataRefererStatistics.reportPersonDataReferer(
                    "comment_cell", messageBean.from_user_id);

        } else if ("video_at".equals(messageBean.type)) {
            PersonDataRefererStatistics.reportPersonDataReferer(
                    "comment_cell", messageBean.from_user_id);

        }
    }

    /**
     * Shows the progress dialog, fetches the video's info and launches the player only when the
     * first result's is_delete is the string "0"; a deleted video gives a toast instead. A null
     * id, a non-success reply, an empty result or an HTTP error each dismiss the dialog and show
     * the open-failure toast.
     */
    public void openVideo(String videoId) {
        displayProgressDialog();

        if (videoId == null) {
            mProgressDialog.dismiss();
            MimicToast.showShortToast(this, getResources().getString(R.string.activity_message_box_video_open_failure));
            return;
        }

        RequestManager.addRequest(RequestHttpApi.requestVideoInfo(mBudss, videoId, new MimicRequestListener() {
            @Override
            public void onResponse(BaseRequest request, ResponseBean entry) {
                if (entry != null && entry.message != null && entry.message.isSuccess()) {
                    // The reply is cast to HotVideoBean, and on success the whole fetched list is
                    // handed to VideoDisplayActivity.
                    ArrayList<VideoBean> list = ((HotVideoBean) entry).result;
                    if (list != null && list.size() > 0 && list.get(0) != null) {
                        mProgressDialog.dismiss();

                        if ("0".equals(list.get(0).is_delete)) {
                            VideoDisplayActivity.launch(MessageBoxActivity.this,
                                    3, list, 0, 2023);
                        } else {
                            MimicToast.showShortToast(MessageBoxActivity.this,
                                    getResources().getString(R.string.activity_message_box_video_deleted));
                        }

                    } else {
                        error();
                    }
                } else {
                    error();
                }
            }

            @Override
            public void onErrorResponse(BaseRequest request, VolleyError error) {
                error();
            }

            private void error() {
                MimicToast.showShortToast(MessageBoxActivity.this,
                        getResources().getString(R.string.activity_message_box_video_open_failure));
                mProgressDialog.dismiss();
            }
        }));
    }

    /**
     * 点击刷新或首次进入请求消息列表
     */
    public boolean firstLoadMessageList() {
        // Returns true only when it queued a request, passing a null cursor; if another list
        // request is running it does nothing and returns false, which callers use to decide
        // whether to show the loading view.
        boolean start = true;
        Console.d(TAG, "firstLoadMessageList()");
        if (mRequestMessageListState == IS_IDLE) {
            mRequestMessageListState = IS_FIRST_LOAD;
            RequestManager.addRequest(RequestHttpApi.getMessageList(
                    mBudss, null, PAGE_SIZE, false, mRequestListener));

        } else {
            start = false;
        }
        return start;
    }

    /**
     * 下拉刷新后请求更新的消息列表
     */
    public void loadNewMessageList() {
        Console.d(TAG, "loadNewMessageList()");
        // Callers check for IS_IDLE; this method does not. The state is set before queuing so the
        // shared listener routes the reply to the refresh branch, and it is the only list request
        // that passes true.
        mRequestMessageListState = IS_LOAD_NEW;
        RequestManager.addRequest(RequestHttpApi.getMessageList(
                mBudss, mFirstMessageId, PAGE_SIZE, true, mRequestListener));
    }

    /**
     * 上拉加载更多后请求更早的消息列表
     */
    public void loadOldMessageList() {
        Console.d(TAG, "loadOldMessageList()");
        // Same pattern as loadNewMessageList, but anchored on mLastMessageId with false, and the
        // reply goes to the IS_LOAD_OLD branch.
        mRequestMessageListState = IS_LOAD_OLD;
        RequestManager.addRequest(RequestHttpApi.getMessageList(
                mBudss, mLastMessageId, PAGE_SIZE, false, mRequestListener));
    }

    /**
     * Handles a successful list reply by the state that started it; each of the three branches
     * returns the state to IS_IDLE.
     */
    public void requestMessageListSuccess(MessageBoxResponseBean response) {
        if (mRequestMessageListState == IS_FIRST_LOAD) {
            ArrayList<MessageBoxResponseBean.MessageBean> list = response.result;
            if (list != null && list.size() != 0) {
                int listLength = list.size();

                // Both cursors come from the page ends: a page whose first item has
                // auto_increment_id "120" and last "101" sets mFirstMessageId to "120" and
                // mLastMessageId to "101".
                mMessageBoxAdapter.addData(list, false);

                mFirstMessageId = list.get(0).auto_increment_id;
                mLastMessageId = list.get(list.size() - 1).auto_increment_id;

                if (mEmptyView != null) {
                    mEmptyView.setVisibility(View.GONE);
                }
                // A short first page (fewer than PAGE_SIZE) shows TheEnd; a full one leaves Loading
                // so scrolling to the end asks for older messages.
                if (PAGE_SIZE > listLength) {
                    RecyclerViewStateUtils.setFooterViewState(this, mRecyclerView, PAGE_SIZE,
                            LoadingFooter.State.TheEnd, null);

                } else {
                    RecyclerViewStateUtils.setFooterViewState(this, mRecyclerView, PAGE_SIZE,
                            LoadingFooter.State.Loading, null);
                }
                mFooterAdapter.notifyDataSetChanged();

                mRequestMessageListState = IS_IDLE;

            } else {
                // A null or empty first page shows the no-comment empty view; the cursors stay
                // null, so the next refresh or tap repeats the first load.
                mEmptyView.mRefreshLayout.setConfirmText(R.string.display_no_comment)
                        .setImageResources(R.drawable.icon_common_empty_date)
                        .displayEmptyView();
                mEmptyView.setVisibility(View.VISIBLE);
                mRequestMessageListState = IS_IDLE;
            }

        } else if (mRequestMessageListState == IS_LOAD_NEW) {
            ArrayList<MessageBoxResponseBean.MessageBean> list = response.result;
            if (list != null && list.size() != 0) {
                int listLength = list.size();

                // Only mFirstMessageId moves, and mLastMessageId keeps its place so older-page
                // loading continues from the same row; an empty refresh leaves the list and footer
                // untouched.
                mMessageBoxAdapter.addData(list, true);

                mFirstMessageId = list.get(0).auto_increment_id;
                // A short refresh reply also ends the footer: 5 new messages against PAGE_SIZE 20
                // sets TheEnd, while 20 sets Loading.
                if (listLength < PAGE_SIZE) {
                    RecyclerViewStateUtils.setFooterViewState(this, mRecyclerView, PAGE_SIZE,
                            LoadingFooter.State.TheEnd, null);
                } else {
                    RecyclerViewStateUtils.setFooterViewState(this, mRecyclerView, PAGE_SIZE,
                            LoadingFooter.State.Loading, null);
                }
                mFooterAdapter.notifyDataSetChanged();
            }
            mRequestMessageListState = IS_IDLE;

        } else if (mRequestMessageListState == IS_LOAD_OLD) {
            ArrayList<MessageBoxResponseBean.MessageBean> list = response.result;
            // Only mLastMessageId advances, so the next end-of-list request starts after this
            // page's last item.
            if (list != null && list.size() > 0) {
                int listLength = list.size();

                mMessageBoxAdapter.addData(list, false);

                mLastMessageId = list.get(list.size() - 1).auto_increment_id;
                if (listLength < PAGE_SIZE) {
                    RecyclerViewStateUtils.setFooterViewState(this, mRecyclerView, PAGE_SIZE,
                            LoadingFooter.State.TheEnd, null);
                    // After TheEnd is set, the footer's end text is swapped for the no-more-data
                    // string; the cast requires the wrapper's footer to be a LoadingFooter.
                    LoadingFooter footer = (LoadingFooter) mFooterAdapter.getFooterView();
                    footer.setEndText(R.string.activity_message_box_no_more_data);
                } else {
                    RecyclerViewStateUtils.setFooterViewState(this, mRecyclerView, PAGE_SIZE,
                            LoadingFooter.State.Loading, null);
                }
                mFooterAdapter.notifyDataSetChanged();
            } else {
                // An empty page means there is nothing further, so the footer shows TheEnd with
                // the no-more-data text.
                RecyclerViewStateUtils.setFooterViewState(this, mRecyclerView, PAGE_SIZE,
                        LoadingFooter.State.TheEnd, null);
                LoadingFooter footer = (LoadingFooter) mFooterAdapter.getFooterView();
                footer.setEndText(R.string.activity_message_box_no_more_data);
                mFooterAdapter.notifyDataSetChanged();
            }
            mRequestMessageListState = IS_IDLE;
        }
    }

    /**
     * A first-load failure shows the network-error view so a tap can retry; refresh and older-page
     * failures keep the list and toast instead. ParseError gives the can-not-refresh text, and any
     * other error, including the null sent for a non-success reply, gives the network-unavailable
     * text. The state always returns to IS_IDLE.
     */
    public void requestMessageListFailed(VolleyError error) {
        if (mRequestMessageListState == IS_FIRST_LOAD) {
            mEmptyView.displayNetworkErrorView();
            mEmptyView.setVisibility(View.VISIBLE);

        } else if (mRequestMessageListState == IS_LOAD_NEW || mRequestMessageListState == IS_LOAD_OLD){
            if (error instanceof ParseError) {
                MimicToast.showShortToast(this, getResources().getString(R.string.activity_message_box_can_not_refresh));
            } else {
                MimicToast.showShortToast(this, getString(R.string.mimic_network_unavailable));
            }
        }
        mRequestMessageListState = IS_IDLE;
    }

    /**
     * Shared by all three list requests: it stops the refresh spinner on both paths, then sends a
     * reply whose message is not a success to the failure path with a null error.
     */
    private MimicRequestListener mRequestListener = new MimicRequestListener() {
        @Override
        public void onResponse(BaseRequest request, ResponseBean entry) {
            mSwipeRefreshLayout.setRefreshing(false);
            if (entry.message.isSuccess()) {
                requestMessageListSuccess((MessageBoxResponseBean) entry);
            } else {
                requestMessageListFailed(null);
            }
        }

        @Override
        public void onErrorResponse(BaseRequest request, VolleyError error) {
            mSwipeRefreshLayout.setRefreshing(false);
            requestMessageListFailed(error);
        }
    };

    /**
     * 长按消息后弹出确认删除对话框
     */
    private void displayDeleteConfirmDialog() {
        // Built once and reused; the confirm button dismisses and deletes
        // mCurrentDeleteMessageData, while the back button only dismisses.
        if (mDeleteConfirmDialog == null) {
            CommonConfirmDialog.Builder builder = new CommonConfirmDialog.Builder(this);
            builder.setMessage(R.string.activity_message_box_delete_this_message)
                    .setConfirmButton(R.string.common_dialog_confirm_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (mDeleteConfirmDialog.isShowing()) {
                                mDeleteConfirmDialog.dismiss();
                            }
                            deleteMessageOperation();
                        }
                    })
                    .setBackButton(R.string.common_dialog_confirm_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (mDeleteConfirmDialog.isShowing()) {
                                mDeleteConfirmDialog.dismiss();
                            }
                        }
                    });
            mDeleteConfirmDialog = builder.create();
        }
        mDeleteConfirmDialog.show();
    }

    private void deleteMessageOperation() {
        // Does nothing until a message has been long-pressed; the progress dialog shown here is
        // dismissed by each reply of the delete listener.
        if (mCurrentDeleteMessageData != null) {
            displayProgressDialog();
            RequestManager.addRequest(RequestHttpApi.deleteMessage(
                    mBudss, mCurrentDeleteMessageData.messageId, mDeleteMessageListener));
        }
    }
    
    /**
     * A null reply or message only dismisses the dialog, with no toast. On success the stored
     * message is removed, and if the adapter then has no items the same no-comment empty view as
     * an empty first page is shown.
     */
    private MimicRequestListener mDeleteMessageListener = new MimicRequestListener() {
        @Override
        public void onResponse(BaseRequest request, ResponseBean entry) {
            mProgressDialog.dismiss();
            if (null == entry || null == entry.message) {
                return;
            }
            if (entry.message.isSuccess()) {
                // 服务器返回成功
                mMessageBoxAdapter.removeData(mCurrentDeleteMessageData);
                mMessageBoxAdapter.notifyDataSetChanged();

                if (mMessageBoxAdapter.getItemCount() <= 0) {
                    mEmptyView.mRefreshLayout.setConfirmText(R.string.display_no_comment)
                            .setImageResources(R.drawable.icon_common_empty_date).displayEmptyView();
                    mEmptyView.setVisibility(View.VISIBLE);
                }
            } else {
                // 服务器返回错误
                MimicToast.showShortToast(MessageBoxActivity.this, getResources().getString(
                        R.string.activity_message_box_message_delete_failure));
            }
        }

        @Override
        public void onErrorResponse(BaseRequest request, VolleyError error) {
            mProgressDialog.dismiss();
            // http请求错误
            MimicToast.showShortToast(MessageBoxActivity.this, getResources().getString(
                    R.string.activity_message_box_message_delete_failure));
        }
    };

    /**
     * The dialog is created once and reused, so video opening and deletion share one progress
     * dialog.
     */
    private void displayProgressDialog() {
        if (null == mProgressDialog) {
            CommonProgressDialog.Builder builder = new CommonProgressDialog.Builder(this);
            mProgressDialog = builder.create();
        }
        mProgressDialog.show();
    }

    /**
     * Starts the inbox with no extras; everything it shows is fetched after launch.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, MessageBoxActivity.class);
        context.startActivity(intent);
    }
}
