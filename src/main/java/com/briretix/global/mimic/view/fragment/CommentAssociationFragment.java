/*
 * Shows a searchable list of users to pick as a comment mention and returns the chosen user's
 * nickname and uid to the hosting activity as its result. initialData either sends the user to
 * login with request code 2027 or starts the list request. The response listener puts
 * device-stored mentions ahead of the backend's users, fills the adapter and switches the tap
 * layout between loading, empty, error and list states. Typing in the search field filters the
 * adapter, and mTaskIsRunning lets only one list request run at a time.
 */
package com.briretix.global.mimic.view.fragment;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.briretix.global.mimic.R;
import com.briretix.global.mimic.cache.CommentAssociation.CommentAssociationManager;
import com.briretix.global.mimic.cache.UserInfo;
import com.briretix.global.mimic.logger.statistics.LoginPageRefererStatistics;
import com.briretix.global.mimic.network.http.BaseRequest;
import com.briretix.global.mimic.network.http.MimicRequestListener;
import com.briretix.global.mimic.network.http.RequestHttpApi;
import com.briretix.global.mimic.network.http.RequestManager;
import com.briretix.global.mimic.network.http.bean.CommentAssociationBean;
import com.briretix.global.mimic.network.http.bean.ResponseBean;
import com.briretix.global.mimic.utils.KeyboardUtil;
import com.briretix.global.mimic.view.activity.CommentAssociationActivity;
import com.briretix.global.mimic.view.adapter.CommentAssociationListAdapter;
import com.briretix.global.mimic.view.controller.LoginController;
import com.briretix.global.mimic.widget.CommonTapRefreshLayout;

import java.util.ArrayList;
import java.util.HashSet;

public class CommentAssociationFragment extends BaseFragment {
    private static final String TAG = "CommentAssociation";
    private RecyclerView mRecyclerView;
    /**
     * Set to true when a list request is sent and back to false in either listener callback; while
     * true, taps and login results do not send another request.
     */
    private boolean mTaskIsRunning;
    private CommentAssociationListAdapter mCommentAssociationListAdapter;
    private ArrayList<CommentAssociationBean.CommentAssociationData> mData;
    private CommonTapRefreshLayout mTapLayout;
    private EditText mCommentSearch;
    private View mCommentSearchLayout;
    private ImageView mDeleteView;
    private UserInfo mCacheInfo;
    /**
     * Intent extra keys under which the picked user's nickname and uid go back to the calling
     * activity.
     */
    private static final String mName = "nick_name";
    private static final String mUid = "uid";

    private MimicRequestListener mInitMimicListener = new MimicRequestListener() {
        @Override
        public void onResponse(BaseRequest request, ResponseBean entry) {
            Activity activity = getActivity();
            // Cleared before the activity check, so a later retry can still start even when this
            // response is dropped because the screen is gone.
            mTaskIsRunning = false;

            // Skips all UI work once the activity is null or finishing or the fragment is
            // detached, since the views and getActivity() may no longer be usable.
            if (checkActivity(activity)) {
                if (entry != null && entry.message.isSuccess()) {
                    if (entry instanceof CommentAssociationBean) {
                        handleSuccessResult((CommentAssociationBean) entry);
                    }

                } else if (entry != null && entry.message.code == 500) {
                    LoginController.startLoginActivityForResult((CommentAssociationActivity) getActivity(), 2027);
                    LoginPageRefererStatistics.reportLoginPageReferer("default");
                } else {
                    handleServerError();
                }
            }
        }

        private void handleSuccessResult(CommentAssociationBean commentAssociationBean) {
            Activity activity = getActivity();
            // The merged list replaces the backend's result, so local mentions show even when the
            // backend sent none.
            commentAssociationBean.result = withLocalMentions(commentAssociationBean.result);

            if (commentAssociationBean.result != null) {
                mTapLayout.tapLayoutHasCompleted();
                showCommentSearchLayout();
                int resultSize = commentAssociationBean.result.size();
                // Zero items means neither the local store nor the backend had a user, so the
                // empty view is shown instead of the list.
                if (resultSize == 0) {
                    mTapLayout.setConfirmText(R.string.display_no_comment)
                            .setImageResources(R.drawable.icon_common_empty_date)
                            .displayEmptyView();
                } else {
                    // The adapter is handed the merged list and redrawn; the search filter then
                    // works on this data.
                    mCommentAssociationListAdapter.attachedData(commentAssociationBean.result);
                    mCommentAssociationListAdapter.notifyDataSetChanged();
                }
            } else {
                mTapLayout.setConfirmText(R.string.display_no_comment)
                        .setImageResources(R.drawable.icon_common_empty_date)
                        .displayEmptyView();
            }
        }

        @Override
        public void onErrorResponse(BaseRequest request, VolleyError error) {
            // Network failures show the error view plus a toast; tapping the tap layout retries
            // through setOnTapListener.
            Activity activity = getActivity();
            mTaskIsRunning = false;
            if (checkActivity(activity)) {
                handleServerError();
                Toast.makeText(activity, R.string.mimic_network_unavailable, Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Users in the local mention DB (followed on this device, newest first) come first, then the
     * backend's users not among them.
     */
    private ArrayList<CommentAssociationBean.CommentAssociationData> withLocalMentions(ArrayList<CommentAssociationBean.CommentAssociationData> remote) {
        ArrayList<CommentAssociationBean.CommentAssociationData> list = new ArrayList<>();
        // Tracks every uid already added, so each uid appears once and the first copy seen, local
        // before remote, is the one kept.
        HashSet<String> uids = new HashSet<>();
        CommentAssociationManager manager = new CommentAssociationManager(getActivity());
        Cursor cursor = manager.query();
        // Reads each stored row in query order into a new data object; column lookup is by name,
        // so the table needs columns uid, nickname, username, icon and mid_icon.
        while (cursor.moveToNext()) {
            CommentAssociationBean.CommentAssociationData data = new CommentAssociationBean.CommentAssociationData();
            data.uid = cursor.getString(cursor.getColumnIndex("uid"));
            data.nickname = cursor.getString(cursor.getColumnIndex("nickname"));
            data.username = cursor.getString(cursor.getColumnIndex("username"));
            data.icon = cursor.getString(cursor.getColumnIndex("icon"));
            data.mid_icon = cursor.getString(cursor.getColumnIndex("mid_icon"));
            uids.add(data.uid);
            list.add(data);
        }
        // The cursor is closed before the manager's database, which the cursor reads from.
        cursor.close();
        manager.closeDB();
        if (remote != null) {
            for (CommentAssociationBean.CommentAssociationData data : remote) {
                // HashSet.add returns false for a uid already present, so for local [A, B] and
                // remote [B, C] the result is [A, B, C] and the backend's copy of B is dropped.
                if (uids.add(data.uid)) {
                    list.add(data);
                }
            }
        }
        // Returns a new list, empty rather than null when there are no local rows and remote is
        // null.
        return list;
    }

    public static CommentAssociationFragment newInstance() {
        CommentAssociationFragment fragment = new CommentAssociationFragment();
        return fragment;
    }

    @Override
    public int getMainLayout() {
        return R.layout.fragment_comment_association;
    }

    @Override
    public void initialView() {
        mRecyclerView = (RecyclerView) findViewById(R.id.fragment_comment_association_recyclerView);
        mCommentSearch = (EditText) findViewById(R.id.fragment_comment_search_edit);
        mDeleteView = (ImageView) findViewById(R.id.fragment_comment_search_delete);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mTapLayout = (CommonTapRefreshLayout) findViewById(R.id.fragment_comment_association_tapLayout);
        mCommentSearchLayout = findViewById(R.id.fragment_comment_search_layout);
    }

    @Override
    public void setListener() {
        setOnTouchListener();
        setOnEditorActionListener();
        setOnClickListener();
        setOnTapListener();
    }

    @Override
    public void initialData() {
        mData = new ArrayList<>();
        // The adapter wraps mData; the listener set next ends the screen with a result when a row
        // is picked.
        mCommentAssociationListAdapter = new CommentAssociationListAdapter(getActivity(), mData);
        setOnItemClickListener();
        mRecyclerView.setAdapter(mCommentAssociationListAdapter);
        mCacheInfo = new UserInfo(getActivity());
        // Without a login token the list request is not sent; the login result arrives in
        // onActivityResult under code 2027.
        if (!LoginController.isLogin(mCacheInfo.getBduss())) {
            LoginController.startLoginActivityForResult((CommentAssociationActivity) getActivity(), 2027);
            LoginPageRefererStatistics.reportLoginPageReferer("default");
        } else {
            initializeCommentAssociationList();
        }

    }

    private void setOnItemClickListener() {
        mCommentAssociationListAdapter.setOnItemClickListener(
                new CommentAssociationListAdapter.ItemClickListener() {
                    @Override
                    public void onItemClick(View v, Object commentassociation) {
                        // The adapter passes items as Object, so the cast assumes it only holds
                        // CommentAssociationData entries.
                        CommentAssociationBean.CommentAssociationData commentAssociation = (CommentAssociationBean.CommentAssociationData) commentassociation;
                        Log.i(TAG, "nick name=" + commentAssociation.nickname);
                        Intent intent = new Intent();
                        intent.putExtra(mName, commentAssociation.nickname);
                        intent.putExtra(mUid, commentAssociation.uid);
                        // Returns RESULT_OK with nickname and uid extras to whoever started this
                        // activity, then closes it.
                        getActivity().setResult(Activity.RESULT_OK, intent);
                        getActivity().finish();
                    }
                }

        );
    }

    private void setOnEditorActionListener() {
        mCommentSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filtering runs on every change, including the change to empty text from the
                // delete button, which sends an empty query to the adapter's filter.
                mCommentAssociationListAdapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The delete icon becomes INVISIBLE rather than GONE, so it keeps its space and
                // the search field does not shift when it appears.
                if (s.length() == 0) {
                    mDeleteView.setVisibility(View.INVISIBLE);
                } else {
                    mDeleteView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void setOnTouchListener() {
        mRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch on the list hides the keyboard; returning false lets the RecyclerView
                // still handle scrolling and clicks.
                KeyboardUtil.hideKeyboard(getActivity(), mRecyclerView);
                return false;
            }
        });

        mTapLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Same for the tap layout, which covers the loading, empty and error states.
                KeyboardUtil.hideKeyboard(getActivity(), mTapLayout);
                return false;
            }
        });
    }

    private void setOnTapListener() {
        mTapLayout.setOnTapListener(new CommonTapRefreshLayout.TapListener() {
            @Override
            public void onTapListener(View v) {
                // Tapping the tap layout reruns the list request; mTaskIsRunning ignores taps
                // while a request is pending.
                initializeCommentAssociationList();
            }

        });

    }

    private void setOnClickListener() {
        mDeleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires the TextWatcher, which resets the filter and hides this
                // icon.
                mCommentSearch.setText("");
            }
        });

    }

    private void initializeCommentAssociationList() {
        if (!mTaskIsRunning) {
            // The search box is hidden while loading and shown again only after a successful
            // response.
            hideCommentSearchLayout();
            mTapLayout.displayLoadingView();
            RequestManager.addRequest(RequestHttpApi.requestCommentAssociationList(
                    mCacheInfo.getBduss(), mInitMimicListener));
            // Inside this branch the flag was false, so flipping it sets it to true until a
            // callback clears it.
            mTaskIsRunning = !mTaskIsRunning;
        }
    }

    private void handleServerError() {
        mTapLayout.setConfirmText(R.string.common_network_error)
                .setImageResources(R.drawable.icon_common_network_error)
                .displayNetworkErrorView();
    }

    private boolean checkActivity(Activity activity) {
        // isAdded() also covers a fragment detached from a still-running activity.
        return activity != null && !activity.isFinishing() && isAdded();
    }

    private void showCommentSearchLayout() {
        if (mCommentSearchLayout.getVisibility() == View.GONE) {
            mCommentSearchLayout.setVisibility(View.VISIBLE);
        }

        // Focusing the search field after a load lets the user start typing a filter right away.
        mCommentSearch.requestFocus();
    }

    private void hideCommentSearchLayout() {
        if (mCommentSearchLayout.getVisibility() == View.VISIBLE) {
            mCommentSearchLayout.setVisibility(View.GONE);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 2027 is the request code used for both login launches in this fragment.
        if (requestCode == 2027) {
            if (resultCode == Activity.RESULT_OK) {
                initializeCommentAssociationList();
            } else {
                // Any result other than RESULT_OK from login, such as backing out, closes the
                // activity with no list loaded.
                getActivity().finish();
            }
        }

    }
}
