/*
 * Lists the current user's saved videos as a three-column grid of cover images read from local
 * storage, and opens the preview screen for a tapped cover. The list is built off the main thread
 * by LocalVideoCoverTask, which is started from initialData, onResume, a pull-down and several
 * activity results, but only when the user's getBduss value is non-empty; otherwise the grid is
 * cleared and the empty view shown. startLocalVideoCoverTask starts no new task while one is
 * running, and onPostExecute replaces the adapter contents. onActivityResult updates the list
 * after other screens return, removing a single cover when the preview reports a deletion.
 */
package com.briretix.global.mimic.view.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.briretix.global.mimic.R;
import com.briretix.global.mimic.cache.RecordInfo;
import com.briretix.global.mimic.cache.UserInfo;
import com.briretix.global.mimic.utils.FileUtil;
import com.briretix.global.mimic.utils.ViewUtil;
import com.briretix.global.mimic.view.activity.BaseActivity;
import com.briretix.global.mimic.view.activity.PreviewActivity;
import com.briretix.global.mimic.view.adapter.LocalVideoAdapter;
import com.briretix.global.mimic.view.controller.record.Constants;
import com.briretix.global.mimic.widget.AdvanceRecyclerView;
import com.briretix.global.mimic.widget.ScrollTapRefreshLayout;
import com.briretix.global.mimic.widget.SpaceItemDecoration;

import java.io.File;
import java.util.ArrayList;

public class LocalVideoFragment extends BaseFragment {

    private static final String TAG = "UploadVideoFragment";
    private static final int DEFAULT_SPAN_COUNT = 3;

    private SwipeRefreshLayout mRefreshLayout;
    private AdvanceRecyclerView mRecyclerView;
    private ScrollTapRefreshLayout mScrollTabLayout;
    private UserInfo mCacheInfo;
    /**
     * Looks up the sound id, title and address saved for a video path when a preview is opened.
     */
    private RecordInfo mRecordInfo;
    /**
     * Last task started; its status decides whether a new scan may start.
     */
    private LocalVideoCoverTask mLocalVideoCoverTask;
    private LocalVideoAdapter mLocalVideoAdapter;

    public static LocalVideoFragment newInstance(int videoType) {
        LocalVideoFragment fragment = new LocalVideoFragment();
        Bundle b = new Bundle();
        b.putInt("intent_param_param", videoType);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public int getMainLayout() {
        return R.layout.fragment_local_video;
    }

    @Override
    public void initialView() {
        mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.fragment_personal_upload_video_swipe_layout);
        mRecyclerView = (AdvanceRecyclerView) findViewById(R.id.fragment_personal_upload_video_recycler_view);
        mScrollTabLayout = (ScrollTapRefreshLayout) findViewById(R.id.fragment_mine_video_tab_layout);
        mRecyclerView.setEmptyView(mScrollTabLayout);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), DEFAULT_SPAN_COUNT);
        mRecyclerView.setLayoutManager(gridLayoutManager);
        RecyclerView.ItemDecoration itemDecoration = new SpaceItemDecoration(DEFAULT_SPAN_COUNT, ViewUtil.dipToPx(3), true);
        mRecyclerView.addItemDecoration(itemDecoration);

        // Created once per fragment instance and kept when the view is rebuilt.
        if (mLocalVideoAdapter == null) {
            mLocalVideoAdapter = new LocalVideoAdapter(this.getActivity());
        }
    }

    @Override
    public void setListener() {
        setOnRefreshListener();
        setOnItemClickListener();
        setOnScrollListener();
    }

    @Override
    public void initialData() {
        if (mCacheInfo == null) {
            mCacheInfo = new UserInfo(getActivity());
        }

        if (mRecordInfo == null) {
            mRecordInfo = new RecordInfo(getActivity());
        }

        mRecyclerView.setAdapter(mLocalVideoAdapter);
        initialLocalVideoList();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The folder is scanned again on every resume, so the grid follows changes made on other
        // screens; with no getBduss value the list is cleared instead.
        if (TextUtils.isEmpty(mCacheInfo.getBduss())) {
            displayEmptyView();
        } else {
            initialLocalVideoList();
        }
    }

    private void setOnRefreshListener() {
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                startLocalVideoCoverTask();
            }
        });
    }

    private void setOnItemClickListener() {
        mLocalVideoAdapter.setOnItemClickListener(new LocalVideoAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                String videoCover = mLocalVideoAdapter.getData().get(position);
                // The video file sits next to its cover with the same base name
                String videoAddress = videoCover.replace(".jpg", ".mp4");
                // 2005 is the request code onActivityResult checks both for a deleted cover and
                // for result code 2000.
                PreviewActivity.launch((BaseActivity) getActivity(), videoAddress, videoCover,
                        mRecordInfo.getSoundId(videoAddress), mRecordInfo.getSoundTitle(videoAddress),
                        mRecordInfo.getSoundAddress(videoAddress), 2005);
            }
        });
    }

    private void setOnScrollListener() {
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Swipe refresh is allowed only while the first item is completely visible, so
                // scrolling back up inside the grid is not taken as a refresh gesture.
                GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
                int firstVisibleItem = layoutManager.findFirstCompletelyVisibleItemPosition();
                if (firstVisibleItem == 0) {
                    mRefreshLayout.setEnabled(true);
                } else {
                    mRefreshLayout.setEnabled(false);
                }
            }
        });
    }

    private void initialLocalVideoList() {
        if (!TextUtils.isEmpty(mCacheInfo.getBduss())) {
            startLocalVideoCoverTask();
        } else {
            displayEmptyView();
        }
    }

    /**
     * Disables refresh, empties the adapter and shows the no-saved-video message, without touching
     * the files.
     */
    public void displayEmptyView() {
        mRefreshLayout.setEnabled(false);
        mLocalVideoAdapter.clear();
        mScrollTabLayout.displayEmptyView(R.string.display_no_saved_video);
        mLocalVideoAdapter.notifyDataSetChanged();
    }

    public void startLocalVideoCoverTask() {
        // Starts a new scan unless the last task is still running; a task in any other state is
        // replaced.
        if (mLocalVideoCoverTask == null || (mLocalVideoCoverTask != null && mLocalVideoCoverTask.getStatus() != AsyncTask.Status.RUNNING)) {
            mLocalVideoCoverTask = new LocalVideoCoverTask();
            mLocalVideoCoverTask.execute();
        }
    }

    private class LocalVideoCoverTask extends AsyncTask<String, Integer, ArrayList<String>> {

        @Override
        protected ArrayList<String> doInBackground(String... params) {
            ArrayList<String> localVideoCoverList = null;
            try {
                localVideoCoverList = getVideoCoverList();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return localVideoCoverList;
        }

        @Override
        protected void onPostExecute(ArrayList<String> result) {
            Activity activity = getActivity();
            if (checkActivity(activity)) {
                mRefreshLayout.setRefreshing(false);
                // A non-null list, even an empty one, replaces the grid; when it is empty the
                // no-saved-video message is shown.
                if (result != null) {
                    mLocalVideoAdapter.clear();
                    mLocalVideoAdapter.addData(result);
                    if (mLocalVideoAdapter.getItemCount() == 0) {
                        mScrollTabLayout.displayEmptyView(R.string.display_no_saved_video);
                    }
                    mLocalVideoAdapter.notifyDataSetChanged();
                } else {
                    // A null result leaves existing items in place and shows the empty message
                    // only if the grid was already empty.
                    if (mLocalVideoAdapter.getItemCount() == 0) {
                        mScrollTabLayout.displayEmptyView(R.string.display_no_saved_video);
                        mLocalVideoAdapter.notifyDataSetChanged();
                    }
                }
            }
        }

        // Saved videos are stored per user under the record folder
        private ArrayList<String> getVideoCoverList() throws Exception {
            ArrayList<String> videoCoverList = null;
            // With no user id no folder is read and the result is null.
            if (!TextUtils.isEmpty(mCacheInfo.getUserId())) {
                File file = new File(Constants.RECORD_FOLDER_PATH + "/" + mCacheInfo.getUserId());
                videoCoverList = FileUtil.getSavedVideoCover(file);
            }
            return videoCoverList;
        }
    }

    /**
     * The task can finish after the user has left, so the UI is touched only when the activity
     * exists, is not finishing and the fragment is still attached.
     */
    private boolean checkActivity(Activity activity) {
        return activity != null && !activity.isFinishing() && isAdded();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Codes 2002 and 2006 with RESULT_OK re-enable refresh and start a full rescan.
        if ((requestCode == 2002 || requestCode == 2006) && resultCode == Activity.RESULT_OK) {
            mRefreshLayout.setEnabled(true);
            startLocalVideoCoverTask();
        }

        // Code 2003 with RESULT_OK clears the list and shows the empty view without scanning.
        if (requestCode == 2003 && resultCode == Activity.RESULT_OK) {
            displayEmptyView();
        }

        // The preview screen returns the cover of a deleted video
        if (requestCode == 2005 && resultCode == Activity.RESULT_OK && data != null) {
            String preUniqueFlag = data.getStringExtra("intent_param_data");
            // The returned cover path is matched by equality against the adapter's list; an
            // unknown path removes nothing, but the empty check still runs.
            int position = mLocalVideoAdapter.getData().indexOf(preUniqueFlag);
            if (position != -1) {
                mLocalVideoAdapter.remove(position);
            }
            if (mLocalVideoAdapter.getItemCount() == 0) {
                mScrollTabLayout.displayEmptyView(R.string.display_no_saved_video);
            }
            mLocalVideoAdapter.notifyDataSetChanged();

        }

        // Result code 2000 from request 2008 or 2005 re-enables refresh and starts a full rescan.
        if ((requestCode == 2008 || requestCode == 2005) && resultCode == 2000) {
            mRefreshLayout.setEnabled(true);
            startLocalVideoCoverTask();
        }
    }
}
