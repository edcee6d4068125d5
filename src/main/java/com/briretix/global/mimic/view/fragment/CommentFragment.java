/*
 * Shows the comment list for one feed item and lets the user post comments, delete comments and
 * @-mention users from a single input field. Arguments set by newInstance supply the feed, video
 * owner and video ids. initialData reads them and starts the first page request, and its listener
 * fills the adapter and records the first and last auto-increment ids as paging cursors. Scrolling
 * to the bottom requests the page after the last id through a second listener, and both listeners
 * share mTaskIsRunning so only one list request runs at a time. Mentions are kept in mActor
 * alongside their "@nickname " tokens in the text and are sent as JSON with each posted comment.
 */
package com.briretix.global.mimic.view.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.briretix.global.mimic.R;
import com.briretix.global.mimic.cache.UserInfo;
import com.briretix.global.mimic.logger.statistics.CommentStatistics;
import com.briretix.global.mimic.logger.statistics.LoginPageRefererStatistics;
import com.briretix.global.mimic.logger.statistics.MimicStatistics;
import com.briretix.global.mimic.network.http.BaseRequest;
import com.briretix.global.mimic.network.http.MimicRequestListener;
import com.briretix.global.mimic.network.http.RequestHttpApi;
import com.briretix.global.mimic.network.http.RequestManager;
import com.briretix.global.mimic.network.http.bean.CommentBean;
import com.briretix.global.mimic.network.http.bean.PostComment;
import com.briretix.global.mimic.network.http.bean.ResponseBean;
import com.briretix.global.mimic.utils.KeyboardUtil;
import com.briretix.global.mimic.utils.ToastUtil;
import com.briretix.global.mimic.view.activity.BaseActivity;
import com.briretix.global.mimic.view.activity.CommentActivity;
import com.briretix.global.mimic.view.activity.CommentAssociationActivity;
import com.briretix.global.mimic.view.adapter.CommentListAdapter;
import com.briretix.global.mimic.view.controller.LoginController;
import com.briretix.global.mimic.widget.CommonConfirmDialog;
import com.briretix.global.mimic.widget.CommonProgressDialog;
import com.briretix.global.mimic.widget.CommonTapRefreshLayout;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;

public class CommentFragment extends BaseFragment {

    private static final String TAG = "CommentFragment";

    private static final String AT = "@";
    private static final String SPACE = " ";
    /**
     * Cursor value sent when no id is known yet. The first page request starts with it, and it
     * replaces any empty auto_increment_id found in a response.
     */
    private static final String PULL_ID_DEFAULT = "0";

    /**
     * Page size sent with each list request. A page with fewer items than this is taken as the
     * last one, and load-more starts only once the adapter holds more than this many items.
     */
    private static final int PAGE_COUNT = 20;
    private static final int CHARACTER_MAX_LENGTH = 140;

    private RecyclerView mRecyclerView;
    private CommonTapRefreshLayout mTapLayout;
    private CommentListAdapter mCommentListAdapter;
    private View mCommentLayout;
    private EditText mCommentEdit;
    private View mFooterView;

    private CommonProgressDialog mProgressDialog;
    private CommonConfirmDialog mDeleteConfirmDialog;

    private ArrayList<CommentBean.CommentData> mData;
    /**
     * Id of the first comment in the last initial page. initializeCommentList sends it as the
     * cursor, so a tap-to-retry reuses it.
     */
    private String mPullDownId      = PULL_ID_DEFAULT;
    /**
     * Id of the last comment received so far. loadMoreCommentList sends it to fetch the page that
     * follows.
     */
    private String mPullUpId        = PULL_ID_DEFAULT;
    private String mFeedId;
    private String mVideoUserId;
    private String mVideoId;
    /**
     * Text of the last send attempt, kept so that a successful login returning with code 2000 can
     * post it.
     */
    private String mCommentContent;

    /**
     * Builds the fragment with the feed id, video owner id and video id stored under the argument
     * keys that initialData reads back.
     */
    public static CommentFragment newInstance(String FeedId, String userId, String videoId) {
        CommentFragment fragment = new CommentFragment();
        Bundle bundle = new Bundle();
        bundle.putString("intent_param_param", FeedId);
        bundle.putString("intent_param_data", userId);
        bundle.putString("intent_param_index", videoId);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Same as the three-argument form, but also stores a nickname and uid. When uid is non-null,
     * initialData inserts that user into the input as a mention straight away.
     */
    public static CommentFragment newInstance(String FeedId, String userId, String videoId, String nickName, String uid) {
        CommentFragment fragment = new CommentFragment();
        Bundle bundle = new Bundle();
        bundle.putString("intent_param_param", FeedId);
        bundle.putString("intent_param_data", userId);
        bundle.putString("intent_param_index", videoId);
        bundle.putString("nick_name", nickName);
        bundle.putString("uid", uid);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getMainLayout() {
        return R.layout.fragment_comment;
    }

    @Override
    public void initialView() {
        mRecyclerView = ((RecyclerView) findViewById(R.id.fragment_video_detail_recyclerView));
        mCommentEdit = ((EditText) findViewById(R.id.fragment_comment_edit));
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mTapLayout = ((CommonTapRefreshLayout) findViewById(R.id.fragment_comment_tapLayout));
        mCommentLayout = findViewById(R.id.fragment_comment_layout);
    }

    @Override
    public void setListener() {
        // Each helper attaches listeners to views found in initialView, so those fields must
        // already be set when this runs.
        setOnScrollListener();
        setOnTouchListener();
        setOnEditorActionListener();
        setOnTapListener();
        setTextChangedListener();
    }

    @Override
    public void initialData() {
        mData = new ArrayList<>();
        // Must be set before any response or editor callback reads the login token or the user
        // fields from it.
        mCacheInfo = new UserInfo(getActivity());

        if (getArguments() != null) {
            mFeedId = getArguments().getString("intent_param_param");
            mVideoUserId = getArguments().getString("intent_param_data");
            mVideoId = getArguments().getString("intent_param_index");
            // Starts the first page request while mPullDownId is still at its default cursor.
            initializeCommentList();
        } else {
            ToastUtil.displayToast(getActivity(), R.string.fragment_comment_load_data_error);
            getActivity().finish();
        }
        mCommentListAdapter = new CommentListAdapter((BaseActivity) getActivity(), mData, mVideoUserId);
        mFooterView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_comment_list_item_footer, null);
        setOnItemLongClickListener();
        mRecyclerView.setAdapter(mCommentListAdapter);
        // A uid passed through the five-argument newInstance becomes a mention in the input. Only
        // uid is checked before the mention is added.
        String nickName = getArguments().getString("nick_name");
        String uid = getArguments().getString("uid");
        if (uid != null) {
            addActor(nickName, uid);
        }
    }

    public void setActor(String nickName, String uid) {
        if (!TextUtils.isEmpty(nickName) && !TextUtils.isEmpty(uid)) {
            int cursor = mCommentEdit.getSelectionStart();
            if (cursor != 0) {
                mCommentEdit.getText().delete(cursor - 1, cursor);
            }
            addActor(nickName, uid);
        }
    }

    /**
     * Long-pressing an item remembers it as the delete target and asks for confirmation. Tapping
     * an item mentions its author in the input.
     */
    private void setOnItemLongClickListener() {
        mCommentListAdapter.setOnLongItemClickListener(new CommentListAdapter.ItemLongClickListener<CommentBean.CommentData>() {
            @Override
            public void onLongItemClick(View view, CommentBean.CommentData commentData) {
                // Kept in a field because the confirm dialog's button reads it later through
                // deleteCommentOperation.
                mCurrentDeleteCommentData = commentData;
                displayDeleteConfirmDialog();
            }
        });
        mCommentListAdapter.setOnItemClickListener(new CommentListAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, Object object) {
                CommentBean.CommentData commentData = (CommentBean.CommentData) object;
                addActor(commentData.nickname, commentData.user_id);
            }
        });
    }

    /**
     * Tracks deletions and typed '@' characters in the input, and keeps mActor in step with the
     * text.
     */
    private void setTextChangedListener() {
        mCommentEdit.addTextChangedListener(new TextWatcher() {

            private static final int DELETE = 1;
            private static final int ADD = 2;

            // State shared between the three callbacks of one edit. beforeTextChanged records a
            // pure deletion (after == 0): its start, its length and the full text before it.
            // afterTextChanged then reads those values.
            private int state = 0;
            private int begin = 0;
            private int num;
            private String old;

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                if (after == 0) {
                    state = DELETE;
                    begin = start;
                    num = count;
                    old = charSequence.toString();
                }
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                Log.i(TAG, "onTextChanged s =" + charSequence + ",start=" + start + ",count=" + count + ",before=" + before);
                // A single typed '@' opens the user picker, or opens the login screen first when
                // no login token is held. A login result with code 2029 then opens the picker from
                // onActivityResult, and setActor later replaces this '@' with the picked mention.
                if (count == 1 && charSequence.charAt(start) == '@') {
                    if (!LoginController.isLogin(mCacheInfo.getBduss())) {
                        LoginController.startLoginActivityForResult((CommentActivity) (getActivity()), 2029);
                        LoginPageRefererStatistics.reportLoginPageReferer("default");
                    } else {
                        Intent intent = new Intent(getActivity(), CommentAssociationActivity.class);
                        getActivity().startActivityForResult(intent, 2027);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (!TextUtils.isEmpty(old)) {
                    int n = old.length();
                    // a single deleted space right after a mention removes the whole mention
                    if (0 != n && state == DELETE && 1 == num && SPACE.equals(old.substring(begin, begin + 1))) {
                        // Example: old is "hi @Ann x" and the space at index 7 is deleted, so
                        // begin is 7 and num is 1. The last '@' before index 7 is at 3, so
                        // nickName becomes "Ann". deleteCheckActor then removes indices 3 to 7 of
                        // the edited text "hi @Annx", leaving "hi x".
                        int index = old.substring(0, begin).lastIndexOf(AT);
                        if (-1 != index) {
                            String nickName = old.substring(index + 1, begin);
                            deleteCheckActor(nickName, index, begin);
                        }
                        // Reset after handling so the recorded deletion is not applied again on a
                        // later edit. This also clears the values written when deleteCheckActor's
                        // own edit re-entered this watcher.
                        state = 0;
                        begin = 0;
                        old = null;
                    }
                }

                // Runs on every change, so mentions whose token has been edited away are no longer
                // sent with the comment.
                checkActor(editable.toString());
            }
        });
    }

    private void checkActor(String text) {
        int at = mActor.size();
        for (int i = at; i > 0; i--) {
            CommentBean.Actor actor = mActor.get(i - 1);
            String actorText = AT + actor.nickname + SPACE;
            if (-1 == text.indexOf(actorText)) {
                mActor.remove(i - 1);
            }
        }
    }

    private void deleteCheckActor(String nickName, int start, int end) {
        int n = mActor.size();
        for (int i = 0; i < n; i++) {
            CommentBean.Actor actor = mActor.get(i);
            if (nickName.equals(actor.nickname)) {
                mCommentEdit.getText().delete(start, end);
                mActor.remove(actor);
                break;
            }
        }
    }

    private void addActor(String nickName, String uid) {
        // show comment layout
        showCommentLayout();

        String text = mCommentEdit.getText().toString();
        String actorText = getActorText(nickName);

        if ((text + actorText).length() > CHARACTER_MAX_LENGTH) {
            return;
        }

        int n = mActor.size();
        for (int i = 0; i < n; i++) {
            CommentBean.Actor actor = mActor.get(i);
            if (actor.userid.equals(uid)) {
                return;
            }
        }
        int cursor = mCommentEdit.getSelectionStart();
        mCommentEdit.getText().insert(cursor, actorText);
        // Moves the cursor to just after the inserted token, so further typing continues after the
        // mention.
        mCommentEdit.setSelection(cursor + actorText.length());
        CommentBean.Actor actor = createActor(nickName, uid);
        mActor.add(actor);
    }

    private CommentBean.Actor createActor(String nickName, String uid) {
        CommentBean.Actor actor = new CommentBean.Actor();
        actor.nickname = nickName;
        actor.userid = uid;
        return actor;
    }

    private String getActorText(String nickName) {
        return AT + nickName + SPACE;
    }

    /**
     * Tapping the loading or error layout retries the first page request with the current
     * mPullDownId.
     */
    private void setOnTapListener() {
        mTapLayout.setOnTapListener(new CommonTapRefreshLayout.TapListener() {
            @Override
            public void onTapListener(View view) {
                initializeCommentList();
            }
        });
    }

    /**
     * Valid text is posted at once when logged in. Otherwise the login screen opens with code
     * 2000, and the text stays in mCommentContent for onActivityResult to post. Returning true
     * reports every editor action as handled, not only send.
     */
    private void setOnEditorActionListener() {
        mCommentEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // 发出的是enter的事件，在接口中，我们只需要处理敲击键盘的 输入内容发送 的 动作事件
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    mCommentContent = textView.getText().toString();
                    if (validateContent(mCommentContent)) {
                        if (LoginController.isLogin(mCacheInfo.getBduss())) {
                            postOneComment(mCommentContent);
                        } else {
                            LoginController.startLoginActivityForResult((CommentActivity) (getActivity()), 2000);
                            LoginPageRefererStatistics.reportLoginPageReferer("login_comment");
                        }
                    }
                }
                return true;
            }
        });
    }

    /**
     * Touching the list or the tap layout hides the keyboard. Returning false lets the touch still
     * reach the view, so scrolling and taps keep working.
     */
    private void setOnTouchListener() {
        mRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // hide keyboard
                KeyboardUtil.hideKeyboard(getActivity(), mRecyclerView);
                return false;
            }
        });
        mTapLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // hide keyboard
                KeyboardUtil.hideKeyboard(getActivity(), mTapLayout);
                return false;
            }
        });
    }

    private void setOnScrollListener() {
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Loads more only after scrolling stops, the adapter holds more than PAGE_COUNT
                // items, and the last item is fully visible. The mTaskIsRunning check in
                // loadMoreCommentList stops a second request while one is pending.
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && mCommentListAdapter.getItemCount() > PAGE_COUNT) {
                    LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    int itemPosition = manager.findLastCompletelyVisibleItemPosition();
                    if (itemPosition == manager.getItemCount() - 1) {
                        // List reached the bottom, load the next page
                        loadMoreCommentList();
                    }
                }
            }
        });
    }

    /**
     * Shared by the first-page and load-more requests so that at most one list request is pending.
     * Both listeners clear it on a response and on an error.
     */
    private boolean mTaskIsRunning;
    /**
     * On success the list is filled. A response with code 602 shows the feed-deleted message and
     * closes the activity. Any other failure, and any network error, shows the network error view
     * and hides the input.
     */
    private MimicRequestListener mInitMimicListener = new MimicRequestListener() {
        @Override
        public void onResponse(BaseRequest request, ResponseBean entry) {
            Activity activity = getActivity();
            mTaskIsRunning = false;
            // checkActivity skips all UI work once the fragment is detached or its activity is
            // finishing, since the response can arrive after either happens.
            if (checkActivity(activity)) {
                if ((entry != null && entry.message.isSuccess())) {
                    if (entry instanceof CommentBean) {
                        handleSuccessResult((CommentBean) entry);
                    }
                } else {
                    if (entry != null && entry.message.code == 602) {
                        ToastUtil.displayToast(activity, R.string.fragment_comment_feed_have_been_deleted);
                        activity.finish();
                    } else {
                        handleServerError();
                    }
                }
            }
        }

        @Override
        public void onErrorResponse(BaseRequest request, VolleyError error) {
            Activity activity = getActivity();
            mTaskIsRunning = false;
            if (checkActivity(activity)) {
                handleServerError();
                ToastUtil.displayToast(activity, R.string.mimic_network_unavailable);
            }
        }

        // showCommentLayout runs first, so the input and keyboard appear even for an empty list.
        // There are three cases by page size n: 0 shows the empty view; 1 to PAGE_COUNT - 1
        // appends the items and removes the footer, since no further page is expected; PAGE_COUNT
        // or more appends the items and adds the footer. For a page whose first id is "120" and
        // last id is "101", mPullDownId becomes "120" and mPullUpId becomes "101". An empty id
        // becomes "0".
        private void handleSuccessResult(CommentBean bean) {
            Activity activity = getActivity();
            showCommentLayout();
            if (bean.result != null && bean.result.data != null ) {
                mTapLayout.tapLayoutHasCompleted();
                int n = bean.result.data.size();
                if (0 == n) {
                    mTapLayout.setConfirmText(R.string.display_no_comment)
                            .setImageResources(R.drawable.icon_common_empty_date)
                            .displayEmptyView();
                } else if (n > 0 && n < PAGE_COUNT) {
                    mCommentListAdapter.attachedData(bean.result.data);
                    mCommentListAdapter.notifyDataSetChanged();

                    String downId = bean.result.data.get(0).auto_increment_id;
                    mPullDownId = TextUtils.isEmpty(downId) ? PULL_ID_DEFAULT : downId;
                    String upId = bean.result.data.get(n - 1).auto_increment_id;
                    mPullUpId = TextUtils.isEmpty(upId) ? PULL_ID_DEFAULT : upId;
                    mCommentListAdapter.removeFooter(mFooterView);
                } else {
                    mCommentListAdapter.attachedData(bean.result.data);
                    mCommentListAdapter.notifyDataSetChanged();

                    String downId = bean.result.data.get(0).auto_increment_id;
                    mPullDownId = TextUtils.isEmpty(downId) ? PULL_ID_DEFAULT : downId;
                    String upId = bean.result.data.get(n - 1).auto_increment_id;
                    mPullUpId = TextUtils.isEmpty(upId) ? PULL_ID_DEFAULT : upId;
                    mCommentListAdapter.addFooter(mFooterView);
                }
            } else {
                mTapLayout.setConfirmText(R.string.display_no_comment)
                        .setImageResources(R.drawable.icon_common_empty_date)
                        .displayEmptyView();
            }
        }
    };

    /**
     * Failures here never swap in the error view, so the list already loaded stays visible. Only a
     * toast is shown, except for code 602, which closes the activity as in the first-page
     * listener.
     */
    private MimicRequestListener mLoadMoreListener = new MimicRequestListener() {
        @Override
        public void onResponse(BaseRequest request, ResponseBean entry) {
            Activity activity = getActivity();
            mTaskIsRunning = false;
            if (checkActivity(activity)) {
                if (entry != null && entry.message.isSuccess()) {
                    if (entry instanceof CommentBean) {
                        handleMoreSuccess((CommentBean) entry);
                    }
                } else {
                    if (entry != null && entry.message.code == 602) {
                        ToastUtil.displayToast(activity, R.string.fragment_comment_feed_have_been_deleted);
                        activity.finish();
                    } else {
                        ToastUtil.displayToast(activity, R.string.mimic_network_unavailable);
                    }

                }
            }
        }

        @Override
        public void onErrorResponse(BaseRequest request, VolleyError error) {
            Activity activity = getActivity();
            mTaskIsRunning = false;
            if (checkActivity(activity)) {
                ToastUtil.displayToast(activity, R.string.mimic_network_unavailable);
            }
        }

        // n is taken before filterComment runs, so the last-page decision and the new mPullUpId
        // use the server's full page even when some items were already shown. For example, if 20
        // items arrive and 3 are already listed, the 3 are replaced in place and 17 are appended.
        // The footer stays, and mPullUpId becomes the 20th item's id.
        private void handleMoreSuccess(CommentBean bean) {
            Activity activity = getActivity();
            if (bean.result != null && bean.result.data != null) {
                int n = bean.result.data.size();
                if (0 == n) {
                    ToastUtil.displayToast(activity, R.string.fragment_comment_no_more_comment);
                } else if (n > 0 && n < PAGE_COUNT) {
                    String upId = bean.result.data.get(n - 1).auto_increment_id;
                    mPullUpId = TextUtils.isEmpty(upId) ? PULL_ID_DEFAULT : upId;
                    filterComment(mCommentListAdapter.getCommentList(), bean.result.data);
                    mCommentListAdapter.attachedData(bean.result.data);
                    mCommentListAdapter.notifyDataSetChanged();
                    mCommentListAdapter.removeFooter(mFooterView);
                } else {
                    String upId = bean.result.data.get(n - 1).auto_increment_id;
                    mPullUpId = TextUtils.isEmpty(upId) ? PULL_ID_DEFAULT : upId;
                    filterComment(mCommentListAdapter.getCommentList(), bean.result.data);
                    mCommentListAdapter.attachedData(bean.result.data);
                    mCommentListAdapter.notifyDataSetChanged();
                    mCommentListAdapter.addFooter(mFooterView);
                }
            } else {
                ToastUtil.displayToast(activity, R.string.fragment_comment_no_more_comment);
            }
        }
    };

    /**
     * On success, the server's lastInsertId becomes the local comment's id so the comment can be
     * deleted later. Only when option_status is true is the input cleared and the comment shown at
     * the top. Code 500 shows the login-expired message and opens login with code 2000, so the
     * still-held mCommentContent is posted again on return.
     */
    private MimicRequestListener mPostCommentListener = new MimicRequestListener() {
        @Override
        public void onResponse(BaseRequest request, ResponseBean entry) {
            Activity activity = getActivity();
            if (checkActivity(activity)) {
                // The progress dialog was shown in postOneComment, so it is dismissed before any
                // branch runs.
                mProgressDialog.dismiss();
                KeyboardUtil.hideKeyboard(activity, mCommentEdit);
                if (entry.message != null && entry.message.isSuccess()) {
                    if (entry instanceof PostComment) {
                        PostComment postComment = (PostComment) entry;
                        mPostComment.commentId = postComment.result.lastInsertId;
                        if (postComment.result.option_status) {
                            mCommentEdit.getText().clear();
                            mCommentListAdapter.insertData(0, mPostComment);
                            mRecyclerView.scrollToPosition(0);
                            ToastUtil.displayToast(activity, R.string.fragment_comment_post_success);
                            if (mCommentListAdapter.getItemCount() > 0) {
                                mTapLayout.tapLayoutHasCompleted();
                            }
                        }
                    }
                } else if (entry.message.code == 500) {
                    ToastUtil.displayToast(activity, R.string.login_expired);
                    LoginController.startLoginActivityForResult((CommentActivity) (activity), 2000);
                    LoginPageRefererStatistics.reportLoginPageReferer("default");
                } else if (entry.message.code == 602) {
                    ToastUtil.displayToast(activity, R.string.fragment_comment_feed_have_been_deleted);
                    activity.finish();
                } else {
                    ToastUtil.displayToast(activity, R.string.fragment_comment_post_failed);
                }
            }
        }

        @Override
        public void onErrorResponse(BaseRequest request, VolleyError error) {
            Activity activity = getActivity();
            if (checkActivity(activity)) {
                mProgressDialog.dismiss();
                ToastUtil.displayToast(activity, R.string.fragment_comment_post_failed);
            }
        }
    };

    /**
     * Acts on mCurrentDeleteCommentData. Success removes the item and shows the empty view once no
     * items remain. Code 500 opens login, with mCommentContent cleared first so the login result
     * does not repost an earlier comment.
     */
    private MimicRequestListener mDeleteCommentListener = new MimicRequestListener() {
        @Override
        public void onResponse(BaseRequest request, ResponseBean entry) {
            Activity activity = getActivity();
            if (checkActivity(activity)) {
                mProgressDialog.dismiss();
                if (entry != null && entry.message != null) {
                    if (entry.message.isSuccess()) {
                        mCommentListAdapter.removeData(mCurrentDeleteCommentData);
                        if (mCommentListAdapter.getItemCount() <= 0) {
                            mTapLayout.setConfirmText(R.string.display_no_comment)
                                    .setImageResources(R.drawable.icon_common_empty_date)
                                    .displayEmptyView();
                        }
                    } else if (entry.message.code == 500) {
                        ToastUtil.displayToast(activity, R.string.login_expired);
                        mCommentContent = null;
                        LoginController.startLoginActivityForResult(((CommentActivity) (getActivity())), 2000);
                        LoginPageRefererStatistics.reportLoginPageReferer("default");
                    } else if (entry.message.code == 602) {
                        ToastUtil.displayToast(activity, R.string.fragment_comment_feed_have_been_deleted);
                        activity.finish();
                    } else {
                        ToastUtil.displayToast(activity, R.string.fragment_comment_delete_failed);
                    }
                }
            }
        }

        @Override
        public void onErrorResponse(BaseRequest request, VolleyError error) {
            Activity activity = getActivity();
            if (checkActivity(activity)) {
                mProgressDialog.dismiss();
                ToastUtil.displayToast(activity, R.string.fragment_comment_delete_failed);
            }
        }
    };

    /**
     * Starts the first-page request unless a list request is pending. The guard means the flag is
     * false here, so the toggle always sets it to true.
     */
    private void initializeCommentList() {
        if (!mTaskIsRunning) {
            mTapLayout.displayLoadingView();
            RequestManager.addRequest(RequestHttpApi.requestCommentList(
                    mFeedId, mPullDownId, PAGE_COUNT, mInitMimicListener));
            mTaskIsRunning = !mTaskIsRunning;
        }
    }

    /**
     * Requests the page after mPullUpId, and does nothing while any list request is pending.
     */
    private void loadMoreCommentList() {
        if (!mTaskIsRunning) {
            RequestManager.addRequest(RequestHttpApi.requestCommentList(
                    mFeedId, mPullUpId, PAGE_COUNT, mLoadMoreListener));
            mTaskIsRunning = !mTaskIsRunning;
        }
    }

    /**
     * Used when a first-page load fails. It hides the input and keyboard and shows the network
     * error view, which can be tapped to retry.
     */
    private void handleServerError() {
        hideCommentLayout();
        mTapLayout.setConfirmText(R.string.common_network_error)
                .setImageResources(R.drawable.icon_common_network_error)
                .displayNetworkErrorView();
    }

    /**
     * Returns true only for non-empty text of at most CHARACTER_MAX_LENGTH characters. Empty text
     * shows a toast, and longer text returns false without one.
     */
    private boolean validateContent(String text) {
        boolean result = false;
        if (TextUtils.isEmpty(text)) {
            ToastUtil.displayToast(getActivity(), R.string.fragment_comment_can_not_be_empty);
        } else if (text.length() > CHARACTER_MAX_LENGTH) {
        } else {
            result = true;
        }
        return result;
    }

    /**
     * Builds the mentions array sent with a new comment. Each nickname is escaped and quoted by
     * JSONObject.quote, while userid is appended as it stands. With actors Ann/12 and Bo/34 the
     * result is [{"nickname":"Ann","userid":12},{"nickname":"Bo","userid":34}]. With no actors it
     * is [].
     */
    private String actorToJson() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("[");
        for (CommentBean.Actor actor : mActor) {
            buffer = buffer.append("{")
                    .append("\"").append("nickname").append("\"").append(":").append(JSONObject.quote(actor.nickname))
                    .append(",")
                    .append("\"").append("userid").append("\"").append(":").append(actor.userid)
                    .append("}")
                    .append(",");
        }
        // drop the trailing comma
        if (!mActor.isEmpty()) {
            buffer.delete(buffer.length() - 1, buffer.length());
        }
        buffer.append("]");
        return buffer.toString();
    }

    /**
     * Local record of the comment being posted, inserted into the list once the server accepts it.
     * Its id is filled in from the response.
     */
    private CommentBean.CommentData mPostComment;
    /**
     * Shows the progress dialog and reports statistics. It then builds the local comment from the
     * cached user's name, id and image with a fixed "just posted" time text. Finally it sends the
     * text and the mention JSON together with the login token.
     */
    private void postOneComment(String text) {
        displayProgressDialog();

        MimicStatistics.reportComment(mVideoId);
        CommentStatistics.reportComment(mVideoId);

        mPostComment = new CommentBean.CommentData("", text, mCacheInfo.getName(),
                mCacheInfo.getUserId(), mCacheInfo.getImage(),
                getActivity().getString(R.string.fragment_comment_post_1s_ago), "0", mActor);
        RequestManager.addRequest(RequestHttpApi.requestAddComment(
                mCacheInfo.getBduss(), mFeedId, text, actorToJson(), mPostCommentListener));
    }

    /**
     * Target of the pending delete. A long press sets it, and the confirm button reads it.
     */
    private CommentBean.CommentData mCurrentDeleteCommentData;

    /**
     * The dialog is built once and reused. Its confirm button reads mCurrentDeleteCommentData at
     * click time, so it acts on the item most recently long-pressed.
     */
    private void displayDeleteConfirmDialog() {
        if (mDeleteConfirmDialog == null) {
            CommonConfirmDialog.Builder builder = new CommonConfirmDialog.Builder(getActivity());
            builder.setMessage(R.string.fragment_comment_delete_confirm)
                    .setConfirmButton(R.string.common_dialog_confirm_ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (mDeleteConfirmDialog.isShowing()) {
                                        mDeleteConfirmDialog.dismiss();
                                    }
                                    deleteCommentOperation();
                                }
                            })
                    .setBackButton(R.string.common_dialog_confirm_cancel,
                            new DialogInterface.OnClickListener() {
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

    /**
     * Sends the delete request with the login token and the comment's id. Nothing happens if no
     * item has been selected.
     */
    private void deleteCommentOperation() {
        if (mCurrentDeleteCommentData != null) {
            displayProgressDialog();
            RequestManager.addRequest(RequestHttpApi.requestDelComment(
                    mCacheInfo.getBduss(), mCurrentDeleteCommentData.commentId, mDeleteCommentListener));
        }
    }

    /**
     * Created lazily and shared by the post and delete flows, whose listeners dismiss it.
     */
    private void displayProgressDialog() {
        if (mProgressDialog == null) {
            CommonProgressDialog.Builder builder = new CommonProgressDialog.Builder(getActivity());
            mProgressDialog = builder.create();
        }
        mProgressDialog.show();
    }

    /**
     * True only while the fragment is attached and its activity is not finishing. Every response
     * listener checks this before touching views.
     */
    private boolean checkActivity(Activity activity) {
        return activity != null && !activity.isFinishing() && isAdded();
    }

    private UserInfo mCacheInfo;

    /**
     * Three request codes are handled. Code 2000 after login refreshes the adapter's current user
     * and reposts a held comment. Code 2027 passes the picked user's nick_name and uid to
     * setActor. Code 2029, the login started from a typed '@', opens the user picker once login
     * succeeds.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 2000 && resultCode == Activity.RESULT_OK) {
            if (mCommentListAdapter != null) {
                mCommentListAdapter.updateCurrentUserId(mCacheInfo.getUserId());
                mCommentListAdapter.notifyDataSetChanged();
            }
            if (mCommentContent != null) {
                postOneComment(mCommentContent);
            }
        }
        if (requestCode == 2027 && resultCode == Activity.RESULT_OK && intent != null) {
            String nickName = intent.getStringExtra("nick_name");
            String uid = intent.getStringExtra("uid");
            Log.i(TAG, "name =" + nickName + ",id=" + uid);
            if (nickName != null && uid != null) {
                setActor(nickName, uid);
            }
        }
        if (requestCode == 2029 && resultCode == Activity.RESULT_OK ) {
            Intent mIntent = new Intent(getActivity(), CommentAssociationActivity.class);
            getActivity().startActivityForResult(mIntent, 2027);
        }
    }

    /**
     * Shows the input row if it is hidden and opens the keyboard on it. Called when the list loads
     * and when a mention is added.
     */
    private void showCommentLayout() {
        if (mCommentLayout.getVisibility() == View.GONE) {
            mCommentLayout.setVisibility(View.VISIBLE);
        }
        KeyboardUtil.showKeyboard(getActivity(), mCommentEdit);
        mCommentEdit.requestFocus();
    }

    private void hideCommentLayout() {
        if (mCommentLayout.getVisibility() == View.VISIBLE) {
            mCommentLayout.setVisibility(View.GONE);
        }
        KeyboardUtil.hideKeyboard(getActivity(), mCommentEdit);
    }

    /**
     * Users mentioned in the current input, in insertion order. The text watcher keeps it in step
     * with the text, and actorToJson sends it.
     */
    private ArrayList<CommentBean.Actor> mActor = new ArrayList<>();

    /**
     * Removes from newData every comment already present in oldData, after writing the newer copy
     * into oldData at the same position. Matching uses indexOf, and so CommentData.equals. The
     * iterator's own remove is needed, because removing from newData directly during the loop
     * would throw ConcurrentModificationException.
     */
    private void filterComment(ArrayList<CommentBean.CommentData> oldData, ArrayList<CommentBean.CommentData> newData) {
        Iterator<CommentBean.CommentData> iterator = newData.iterator();
        for (; iterator.hasNext();) {
            CommentBean.CommentData comment = iterator.next();
            int index = oldData.indexOf(comment);
            if (index != -1) {
                oldData.set(index, comment);
                iterator.remove();
            }
        }
    }
}
