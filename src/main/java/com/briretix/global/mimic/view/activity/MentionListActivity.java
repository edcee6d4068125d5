package com.briretix.global.mimic.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.briretix.global.mimic.R;
import com.briretix.global.mimic.cache.UserInfo;
import com.briretix.global.mimic.network.http.bean.CommentAssociationBean;
import com.briretix.global.mimic.view.adapter.MentionListAdapter;
import com.briretix.global.mimic.view.controller.FriendsListController;
import com.briretix.global.mimic.view.controller.LoginController;
import com.briretix.global.mimic.widget.MimicTitleBar;

import java.util.ArrayList;

/**
 * Picks up to ten friends to mention in an upload. The pick is stored in UserInfo's selected
 * friends and the launcher gets result 2006.
 */
public class MentionListActivity extends BaseActivity implements FriendsListController.FriendsListView {
    private MimicTitleBar mTitleBar;
    private TextView mDone;
    private EditText mSearch;
    private RecyclerView mRecyclerView;
    private TextView mStateView;
    private View mProgress;
    private MentionListAdapter mAdapter;
    private FriendsListController mController;
    private UserInfo mUserInfo;

    public static void launch(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, MentionListActivity.class), requestCode);
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_mention_list;
    }

    @Override
    public void initialView() {
        mTitleBar = (MimicTitleBar) findViewById(R.id.activity_mention_list_titlebar);
        mDone = (TextView) mTitleBar.getTitleView(MimicTitleBar.MIMIC_TYPE_RIGHT);
        mSearch = (EditText) findViewById(R.id.activity_mention_list_search);
        mRecyclerView = (RecyclerView) findViewById(R.id.activity_mention_list_recyclerView);
        mStateView = (TextView) findViewById(R.id.activity_mention_list_state);
        mProgress = findViewById(R.id.activity_mention_list_progress);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    public void initialData() {
        ((TextView) mTitleBar.getTitleView(MimicTitleBar.MIMIC_TYPE_CENTER)).setText(R.string.activity_comment_association_title);
        mUserInfo = new UserInfo(this);
        mAdapter = new MentionListAdapter(this);
        mAdapter.setOnItemClickListener(new MentionListAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position, int currentCheckedCount) {
                showSelectedCount(currentCheckedCount);
            }
        });
        mAdapter.fetchCacheMentionList(mUserInfo.getSelectedFriends());
        showSelectedCount(mAdapter.getCurrentSelectedMentionCount());
        mRecyclerView.setAdapter(mAdapter);
        mController = new FriendsListController(this);
        mController.fetchMentionList(mUserInfo);
    }

    @Override
    public void setListener() {
        mTitleBar.getTitleView(MimicTitleBar.MIMIC_TYPE_LEFT).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mController.cacheMentionList(mUserInfo, mAdapter.getMentionListJsonString());
                setResult(2006);
                finish();
            }
        });
        mSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mAdapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void showSelectedCount(int count) {
        mDone.setText(getString(R.string.activity_mention_list_done, count));
    }

    private void showState(int resId) {
        mStateView.setText(resId);
        mStateView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showEmptyView() {
        showState(R.string.activity_mention_list_empty);
    }

    @Override
    public void showLoadingProgress() {
        mProgress.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoadingProgress() {
        mProgress.setVisibility(View.GONE);
    }

    @Override
    public void fetchDataError() {
        showState(R.string.activity_comment_association_loading_data_failed);
    }

    @Override
    public void networkError() {
        showState(R.string.mimic_network_unavailable);
    }

    @Override
    public void displayFriendsList(ArrayList<CommentAssociationBean.CommentAssociationData> friendsDataList) {
        mStateView.setVisibility(View.GONE);
        mAdapter.addList(friendsDataList);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void requestLaunchLoginPage() {
        LoginController.startLoginActivityForResult(this, 2010);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2010) {
            if (resultCode == RESULT_OK) {
                mController.fetchMentionList(mUserInfo);
            } else {
                finish();
            }
        }
    }
}
