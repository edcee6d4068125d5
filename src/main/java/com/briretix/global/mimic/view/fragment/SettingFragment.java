/*
 * Settings screen for the signed-in user. Each row launches a page, or opens a confirm dialog for
 * clearing cached video files or for logging out. Cache size reads and deletions run one at a time
 * on a background task, and every run shares a single CacheResult that the task fills in and the
 * UI reads back. Whether the user is logged in depends only on whether the stored token in
 * UserInfo is empty. initialView must run before initialData and setListener, because both use the
 * views and host activity it caches.
 */
package com.briretix.global.mimic.view.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.briretix.global.mimic.R;
import com.briretix.global.mimic.cache.UserInfo;
import com.briretix.global.mimic.logger.statistics.SettingStatistics;
import com.briretix.global.mimic.network.http.BaseRequest;
import com.briretix.global.mimic.network.http.MimicRequestListener;
import com.briretix.global.mimic.network.http.RequestHttpApi;
import com.briretix.global.mimic.network.http.RequestManager;
import com.briretix.global.mimic.network.http.bean.BooleanBean;
import com.briretix.global.mimic.network.http.bean.ResponseBean;
import com.briretix.global.mimic.network.http.download.DownloadUtil;
import com.briretix.global.mimic.utils.FileUtil;
import com.briretix.global.mimic.view.activity.AboutUsActivity;
import com.briretix.global.mimic.view.activity.BrowserActivity;
import com.briretix.global.mimic.view.activity.FeedbackActivity;
import com.briretix.global.mimic.view.activity.ProfileActivity;
import com.briretix.global.mimic.view.activity.SettingActivity;
import com.briretix.global.mimic.view.controller.record.ViewUtil;
import com.briretix.global.mimic.view.controller.thirdplatform.ThirdPlatformManager;
import com.briretix.global.mimic.widget.CommonConfirmDialog;
import com.briretix.global.mimic.widget.CommonProgressDialog;

import java.io.File;

public class SettingFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = "SettingFragment";

    /**
     * Host activity, set only when the fragment sits in a SettingActivity; it is the context for
     * every dialog, toast and launch below.
     */
    private SettingActivity mSettingActivity;

    private View mFeedback;
    private View mTerms;
    private View mPrivacy;
    private View mAbout;
    private View mClean;
    private View mLogout;
    private View mEditProfileParent;

    private TextView mCacheLabel;

    private CommonConfirmDialog mCleanDialog;
    private CommonConfirmDialog mLogoutDialog;
    private CommonProgressDialog mProgressDialog;

    /**
     * Most recent cache task; its RUNNING status is the only thing that stops a second size or
     * delete job from starting.
     */
    private CacheAsyncTask mCacheExecuteTask;
    /**
     * Session store; an empty token from getBduss is treated as logged out throughout this class.
     */
    private UserInfo mCacheInfo;

    /**
     * One result object reused by every cache task run, created only once so repeated initialData
     * calls keep the same instance.
     */
    private CacheResult mResult;

    public static SettingFragment newInstance() {
        SettingFragment fragment = new SettingFragment();
        return fragment;
    }

    @Override
    public int getMainLayout() {
        return R.layout.fragment_setting;
    }

    @Override
    public void initialView() {
        // If the host is some other activity, mSettingActivity stays null.
        if (getActivity() instanceof SettingActivity) {
            mSettingActivity = (SettingActivity) getActivity();
        }
        mFeedback = findViewById(R.id.fragment_mine_feedback);
        mTerms = findViewById(R.id.fragment_mine_terms);
        mPrivacy = findViewById(R.id.fragment_mine_privacy);
        mAbout = findViewById(R.id.fragment_mine_about);
        mClean = findViewById(R.id.fragment_mine_clean);
        mLogout = findViewById(R.id.fragment_mine_logout);
        mEditProfileParent = findViewById(R.id.fragment_mine_edit_profile_parent);
        mCacheLabel = (TextView) findViewById(R.id.fragment_mine_clean_cache);
    }

    @Override
    public void initialData() {
        // A fresh UserInfo is built from the host activity each time data is initialised, before
        // the edit-row visibility and the cache-size job read from it.
        mCacheInfo = new UserInfo(mSettingActivity);
        if (mResult == null) {
            mResult = new CacheResult();
        }
        // 如果未登录 隐藏 编辑按钮
        setEditProfileBtnVisibility();
        displayLocaleCacheSize(mResult);
    }

    private void setEditProfileBtnVisibility() {
        // This only ever hides the edit-profile row; nothing in this class makes it visible again.
        if (TextUtils.isEmpty(mCacheInfo.getBduss())) {
            ViewUtil.hideView(mEditProfileParent);
        }
    }

    @Override
    public void setListener() {
        mEditProfileParent.setOnClickListener(this);
        mFeedback.setOnClickListener(this);
        mTerms.setOnClickListener(this);
        mPrivacy.setOnClickListener(this);
        mAbout.setOnClickListener(this);
        mClean.setOnClickListener(this);
        mLogout.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-checks the token on every resume so that the logout row matches the stored session
        // each time the screen comes back.
        refreshLoginStatus();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fragment_mine_edit_profile_parent:
                // update user profile
                ProfileActivity.launch(mSettingActivity, 2028);
                break;
            case R.id.fragment_mine_feedback:
                FeedbackActivity.launch(mSettingActivity);
                break;
            case R.id.fragment_mine_terms:
                BrowserActivity.launch(mSettingActivity, RequestHttpApi.MINE_SETTING_URL_PARAMETERS.SETTING_TERMS_URL);
                break;
            case R.id.fragment_mine_privacy:
                BrowserActivity.launch(mSettingActivity, RequestHttpApi.MINE_SETTING_URL_PARAMETERS.SETTING_PRIVACY_URL);
                break;
            case R.id.fragment_mine_about:
                AboutUsActivity.lauch(mSettingActivity);
                break;
            case R.id.fragment_mine_clean:
                showCleanCacheDialog();
                break;
            case R.id.fragment_mine_logout:
                showLogoutDialog();
                break;
            default:
                break;
        }
    }

    private void logout() {
        // The third-party sign-out runs first and regardless of how the server request below turns
        // out.
        ThirdPlatformManager.getInstance(mSettingActivity).thirdPlatformLogout(mCacheInfo.getPlatform());
        RequestManager.addRequest(RequestHttpApi.requestLogoutBaidu(mCacheInfo.getBduss(), new MimicRequestListener() {
            @Override
            public void onResponse(BaseRequest request, ResponseBean entry) {
                if (entry instanceof BooleanBean) {
                    boolean logOutSuc = false;
                    BooleanBean bean = (BooleanBean) entry;
                    // Logout counts as successful only when the response message reports success
                    // and the boolean result is true; any other BooleanBean leads to the failure
                    // toast.
                    if (bean.message.isSuccess()) {
                        if (bean.result) {
                            logOutSuc = true;
                        }
                    }
                    if (logOutSuc) {
                        Toast.makeText(mSettingActivity, R.string.fragment_mine_logout_success, Toast.LENGTH_SHORT).show();
                        // RESULT_OK is set only on a confirmed logout, and the local session is
                        // cleared only on that path too; failures leave the stored user data
                        // untouched.
                        mSettingActivity.setResult(Activity.RESULT_OK);
                        logoutRefreshUserInfo();
                    } else {
                        Toast.makeText(mSettingActivity, R.string.fragment_mine_logout_failed, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onErrorResponse(BaseRequest request, VolleyError volleyError) {
                // A network or server error leaves the local session intact, so the user stays
                // logged in locally.
                Toast.makeText(mSettingActivity, R.string.fragment_mine_logout_failed, Toast.LENGTH_SHORT).show();
            }
        }));
    }


    private void displayLocaleCacheSize(CacheResult result) {
        // The early return comes before mType is written, because result is the same object a
        // running task reads; a request made while a job runs is simply dropped.
        if (null != mCacheExecuteTask && mCacheExecuteTask.getStatus() == AsyncTask.Status.RUNNING) {
            return;
        }
        // The task reads mType to choose between measuring and deleting.
        result.mType = CacheResult.GET_CACHE_SIZE;
        executeCacheAsyncTask(result);
    }

    private void cleanLocaleCacheSize(CacheResult result) {
        if (null != mCacheExecuteTask && mCacheExecuteTask.getStatus() == AsyncTask.Status.RUNNING) {
            return;
        }
        // Same guard as for size reading: a clean confirmed while a size job is still running does
        // nothing.
        result.mType = CacheResult.DEL_CACHE_SIZE;
        executeCacheAsyncTask(result);
    }


    /**
     * Only the logout row is toggled here.
     */
    public void refreshLoginStatus() {
        if (!TextUtils.isEmpty(mCacheInfo.getBduss())) {
            mLogout.setVisibility(View.VISIBLE);
        } else {
            mLogout.setVisibility(View.GONE);
        }
    }

    /**
     * Blanking the token makes getBduss empty, so later refreshLoginStatus calls keep the logout
     * row hidden.
     */
    private void logoutRefreshUserInfo() {
        mCacheInfo.setBduss("");
        mCacheInfo.setUserId("");
        mCacheInfo.setName("");
        mCacheInfo.setImage("");
        mCacheInfo.setPlatform("");
        // Both rows are hidden at once here, not left for a later resume.
        mLogout.setVisibility(View.GONE);
        mEditProfileParent.setVisibility(View.GONE);
    }

    private void showCleanCacheDialog() {

        // The dialog is built lazily once and shown again on later taps; its listeners call
        // cleanLocaleCacheSize with the shared mResult.
        if (null == mCleanDialog) {
            CommonConfirmDialog.Builder builder = new CommonConfirmDialog.Builder(mSettingActivity);
            builder.setMessage(R.string.fragment_mine_dialog_clean_cache);
            builder.setConfirmButton(R.string.common_dialog_confirm_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The statistics report below is sent on every confirm, even when the clean is
                    // dropped because a task is running.
                    cleanLocaleCacheSize(mResult);
                    if (mCleanDialog.isShowing()) {
                        mCleanDialog.dismiss();
                    }
                    SettingStatistics.reportSetting("cache");
                }
            });
            builder.setBackButton(R.string.common_dialog_confirm_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (mCleanDialog.isShowing()) {
                        mCleanDialog.dismiss();
                    }
                }
            });
            mCleanDialog = builder.create();
        }
        mCleanDialog.show();
    }

    private void showLogoutDialog() {

        // Built once and reused, like the clean dialog.
        if (null == mLogoutDialog) {
            CommonConfirmDialog.Builder builder = new CommonConfirmDialog.Builder(mSettingActivity);
            builder.setMessage(R.string.framgment_mine_dialog_logout);
            builder.setConfirmButton(R.string.common_dialog_confirm_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // logout is asynchronous; the dialog is dismissed without waiting for the
                    // server response.
                    logout();
                    if (mLogoutDialog.isShowing()) {
                        mLogoutDialog.dismiss();
                    }
                }
            });
            builder.setBackButton(R.string.common_dialog_confirm_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (mLogoutDialog.isShowing()) {
                        mLogoutDialog.dismiss();
                    }
                }
            });
            mLogoutDialog = builder.create();
        }
        mLogoutDialog.show();
    }

    private void showProgressDialog() {

        // The single progress dialog is shared by every cache task run.
        if (null == mProgressDialog) {
            CommonProgressDialog.Builder builder = new CommonProgressDialog.Builder(mSettingActivity);
            mProgressDialog = builder.create();
        }
        mProgressDialog.show();
    }

    private void executeCacheAsyncTask(final CacheResult result) {
        // A task that is pending or finished is replaced with a new instance, since an AsyncTask
        // can only be executed once.
        if (null == mCacheExecuteTask || mCacheExecuteTask.getStatus() != AsyncTask.Status.RUNNING) {
            mCacheExecuteTask = new CacheAsyncTask(result);
            mCacheExecuteTask.execute();
        }
    }

    /**
     * Background job that measures or deletes the cached files in the download folder; it writes
     * its outcome into the CacheResult it was given.
     */
    private class CacheAsyncTask extends AsyncTask<Void, Integer, CacheResult> {

        private CacheResult mResult;

        public CacheAsyncTask(CacheResult result) {
            mResult = result;
        }

        // 方法1：onPreExecute（）
        // 作用：执行 线程任务前的操作
        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the background work, so the progress dialog is up for
            // both size and delete jobs.
            showProgressDialog();
        }

        // 方法2：doInBackground（）
        // 作用：接收输入参数、执行任务中的耗时操作、返回 线程任务执行的结果
        @Override
        protected CacheResult doInBackground(Void... params) {

            try {
                // Any type other than GET_CACHE_SIZE takes the delete branch.
                if (CacheResult.GET_CACHE_SIZE == mResult.mType) {
                    mResult.mSize = getCacheSize();
                    mResult.mCode = CacheResult.SUCCESS;
                } else {
                    deleteCache();
                    mResult.mType = CacheResult.DEL_CACHE_SIZE;
                    // After a delete the size string is empty; onPostExecute shows "0Mb" instead
                    // of reading it.
                    mResult.mSize = "";
                    mResult.mCode = CacheResult.SUCCESS;
                }
            } catch (Exception e) {
                // mType is left as it was, so onPostExecute can still tell a failed size read from
                // a failed delete.
                mResult.mCode = CacheResult.FAILED;
            }

            return mResult;
        }

        // 方法3：onPostExecute（）
        // 作用：接收线程任务执行结果、将执行结果显示到UI组件
        @Override
        protected void onPostExecute(CacheResult cacheResult) {
            // The dialog is dismissed only while the fragment is attached, the activity is not
            // finishing and the dialog is showing; otherwise it is left as is.
            if (isAdded() && !mSettingActivity.isFinishing() && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            if (cacheResult == null) {
                return;
            }
            // Outcomes: a successful size read sets the label to the formatted size; a successful
            // delete shows "0Mb" and a success toast; a failed delete shows a failure toast and
            // keeps the old label; a failed size read shows "0Mb".
            if (cacheResult.mCode == CacheResult.SUCCESS) {
                if (cacheResult.mType == CacheResult.DEL_CACHE_SIZE) {
                    mCacheLabel.setText("0Mb");
                    Toast.makeText(mSettingActivity, R.string.fragment_mine_clean_cache_success, Toast.LENGTH_SHORT).show();
                } else {
                    mCacheLabel.setText(cacheResult.mSize);
                }
            } else if (cacheResult.mType == CacheResult.DEL_CACHE_SIZE) {
                Toast.makeText(mSettingActivity, R.string.fragment_mine_clean_cache_failed, Toast.LENGTH_SHORT).show();
            } else {
                mCacheLabel.setText("0Mb");
            }
        }

        public String getCacheSize() throws Exception {

            // Both the size read and the delete work on the folder path given by DownloadUtil.
            File file = new File(DownloadUtil.getFilePath());

            // The suffix filter from the result (".mp4" by default) is passed to the size sum, and
            // the byte total is turned into display text by FileUtil.
            long size = FileUtil.getFolderSize(file, mResult.mSuffix);
            return FileUtil.formatFileSize(size);
        }

        public void deleteCache() throws Exception {
            File file = new File(DownloadUtil.getFilePath());
            // The delete is given the same suffix filter as the size read.
            FileUtil.deleteFilesBySuffix(file, mResult.mSuffix);
        }

    }

    /**
     * Mutable holder passed between the fragment and the background task: mType says what to do,
     * and mCode and mSize carry the outcome back.
     */
    public static class CacheResult {
        /**
         * The code values have the same numbers as the type values below, so always compare each
         * field against its own constants.
         */
        public static final int SUCCESS = 1;
        public static final int FAILED = 2;

        public static final int GET_CACHE_SIZE = 1;
        public static final int DEL_CACHE_SIZE = 2;

        /**
         * Public and mutable; the size read and the delete both take their suffix filter from this
         * field.
         */
        public String mSuffix = ".mp4";

        public int mCode;

        public int mType; //1:缓存大小   2:清理缓存

        /**
         * Display text made by FileUtil.formatFileSize after a size read; set to "" after a
         * delete.
         */
        public String mSize;
    }
}
