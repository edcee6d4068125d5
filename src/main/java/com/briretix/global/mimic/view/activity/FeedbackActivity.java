/*
 * Collects feedback text and an optional contact email, keeps the text within a weighted length,
 * and posts it with device details as a feedback request. initialView has to run before
 * initialData and setListener, because both use the views it looks up. Text trimming goes from the
 * TextWatcher through mHandler, which writes the shorter text back into the field. Sending goes
 * from sendFeedBackInfoAction to sendFeedBackInfo, which uses createBean and RequestManager. The
 * shared progress dialog is shown before each request and dismissed by either callback or by
 * finish.
 */
package com.briretix.global.mimic.view.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.briretix.global.mimic.R;
import com.briretix.global.mimic.cache.UserInfo;
import com.briretix.global.mimic.logger.Console;
import com.briretix.global.mimic.network.http.BaseRequest;
import com.briretix.global.mimic.network.http.MimicRequestListener;
import com.briretix.global.mimic.network.http.RequestHttpApi;
import com.briretix.global.mimic.network.http.RequestManager;
import com.briretix.global.mimic.network.http.bean.FeedBackBean;
import com.briretix.global.mimic.network.http.bean.FeedbackResult;
import com.briretix.global.mimic.network.http.bean.ResponseBean;
import com.briretix.global.mimic.utils.DeviceUtil;
import com.briretix.global.mimic.widget.CommonProgressDialog;
import com.briretix.global.mimic.widget.MimicTitleBar;

public class FeedbackActivity extends BaseActivity {
    private static final String TAG = "FeedBackActivity";

    /**
     * Compared against the weighted length from getContentLength, so the field can hold fewer than
     * 1000 characters when many of them weigh two.
     */
    private static final int MAX_LENGTH                     = 1000;
    private static final int MSG_UPDATE_EDITTEXT_CONTENT    = 0;

    /**
     * Copied into bean.productLine by createBean.
     */
    private static final String PRODUCT_LIEN    = "90168";
    private static final String CONTACT_TYPE    = "email";

    private MimicTitleBar mTitleBar;

    private EditText    mContent;
    private EditText    mEmail;

    private TextView    mBackView;
    private TextView    mCenterView;
    private TextView    mRightView;

    private UserInfo mCacheInfo;

    private CommonProgressDialog    mProgressDialog;

    public static void launch(BaseActivity activity) {
        Intent intent = new Intent(activity, FeedbackActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_feedback;
    }

    @Override
    public void initialView() {
        mTitleBar   = (MimicTitleBar) findViewById(R.id.activity_feedback_titlebar);
        mContent    = (EditText) findViewById(R.id.activity_feedback_edit_content);
        mEmail      = (EditText) findViewById(R.id.activity_feedback_edit_email);

        // title bar slots: 1 = left, 0 = center, 2 = right
        mBackView   = (TextView) mTitleBar.getTitleView(MimicTitleBar.MIMIC_TYPE_LEFT);
        mCenterView = (TextView) mTitleBar.getTitleView(MimicTitleBar.MIMIC_TYPE_CENTER);
        mRightView  = (TextView) mTitleBar.getTitleView(MimicTitleBar.MIMIC_TYPE_RIGHT);

        // Reuses mProgressDialog if it already exists, so calling initialView again does not
        // create a second dialog.
        mProgressDialog = createProgressDialog();
    }

    @Override
    public void initialData() {
        mCacheInfo = new UserInfo(this);

        mCenterView.setText(R.string.activity_feedback_title);
        mRightView.setText(R.string.activity_feedback_send);
    }

    @Override
    public void setListener() {
        mBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mRightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendFeedBackInfoAction();
            }
        });

        mContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (TextUtils.isEmpty(s)) {
                    return;
                }

                if (s.length() >= MAX_LENGTH) {
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s == null) {
                    return;
                }

                String content  = s.toString();
                int length      = getContentLength(content);
                // Text at or under the limit passes untouched, and the watcher does nothing more
                // for it.
                if (length > MAX_LENGTH) {
                    // Trims by characters, not by weight. With more than 1000 characters it keeps
                    // the first 1000; otherwise it drops only the last one. Example: 600
                    // two-weight characters weigh 1200 and are cut to 599 (weight 1198). The
                    // setText triggers this watcher again, so one character is removed per round
                    // until the weight is at most MAX_LENGTH.
                    String newStr = content.substring(0, (content.length() <= MAX_LENGTH) ? (content.length() - 1) : MAX_LENGTH);
                    // The trimmed text goes through the handler queue instead of a direct setText,
                    // so the replacement runs after this callback has returned rather than inside
                    // it.
                    Message msg = Message.obtain();
                    msg.obj = newStr;
                    msg.what = MSG_UPDATE_EDITTEXT_CONTENT;
                    mHandler.sendMessage(msg);
                    return;
                }
            }
        });

        mContent.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Every editor action, whatever its actionId, sends the feedback; returning true
                // marks the action as consumed.
                sendFeedBackInfoAction();
                return true;
            }
        });

        mContent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // While a finger is down on the field, the parent is asked not to take the
                // gesture, so a scrolling container does not steal it; ACTION_UP hands control
                // back, and returning false leaves normal touch handling to the EditText.
                if (v.getParent() != null) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_UP:
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                            break;
                    }
                }
                return false;
            }
        });
    }

    private void sendFeedBackInfoAction() {
        sendFeedBackInfo();
    }

    private void sendFeedBackInfo() {
        // Only an empty string is rejected, so text made only of spaces is sent, and the email
        // field is never checked.
        String content = mContent.getText().toString();
        if (TextUtils.isEmpty(content)) {
            Toast.makeText(this, R.string.activity_feedback_edit_content_empty, Toast.LENGTH_SHORT).show();
            return ;
        }

        // The dialog opens before the request is queued, and only the two callbacks below or
        // finish close it.
        mProgressDialog.show();

        RequestManager.addRequest(RequestHttpApi.requestFeedback(createBean(), new MimicRequestListener() {
            @Override
            public void onResponse(BaseRequest request, ResponseBean entry) {
                // Counts as success only when the reply is a FeedbackResult with error_no 0; on
                // success the content is cleared but the email is kept for the next send.
                if (entry instanceof FeedbackResult) {
                    FeedbackResult result = (FeedbackResult) entry;
                    if (result.error_no == 0) {
                        Toast.makeText(FeedbackActivity.this, R.string.activity_feedback_success, Toast.LENGTH_SHORT).show();
                        mContent.setText("");
                    } else {
                        Toast.makeText(FeedbackActivity.this, R.string.activity_feedback_failed, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(FeedbackActivity.this, R.string.activity_feedback_failed, Toast.LENGTH_SHORT).show();
                }

                // isShowingDialog also checks isFinishing, so a reply that arrives while the
                // screen is closing skips the dismiss; finish has already closed the dialog.
                if (isShowingDialog()) {
                    mProgressDialog.dismiss();
                }
            }

            @Override
            public void onErrorResponse(BaseRequest request, VolleyError error) {
                Toast.makeText(FeedbackActivity.this, R.string.activity_feedback_failed, Toast.LENGTH_SHORT).show();
                if (isShowingDialog()) {
                    mProgressDialog.dismiss();
                }
            }
        }));

        // Runs as soon as the request is queued, without waiting for the reply.
        closeKeyboard();
    }

    private void closeKeyboard() {
        // peekDecorView does not create the decor view, so it can return null before the window is
        // set up, and in that case there is no keyboard to hide.
        View view = getWindow().peekDecorView();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** Counts multi-byte characters as two, single-byte characters as one. */
    private int getContentLength(String content) {
        // Example: "ab中" gives 1 + 1 + 2 = 4, because "中" encodes to more than one byte in the
        // platform default charset.
        int length = 0;
        try {
            if (content != null) {
                int strlength = content.length();
                for (int i = 0; i < strlength; i++) {
                    String ch = content.substring(i, i + 1);
                    if (ch.getBytes().length > 1) {
                        length = length + 2;
                    } else {
                        length = length + 1;
                    }
                }
            }
        } catch (Exception e) {
            // On any exception the weight counted so far is returned, so the result may be lower
            // than the full text's weight.
            Console.e(TAG, e.getMessage());
        }
        return length;
    }

    @Override
    public void finish() {
        // The dialog is dismissed after super.finish so that it does not outlive the closing
        // window.
        super.finish();
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    private FeedBackBean createBean() {
        FeedBackBean bean = new FeedBackBean();
        bean.productLine = PRODUCT_LIEN;
        // Reads the field again instead of taking the text checked in sendFeedBackInfo; both reads
        // run in the same call, so they see the same text.
        bean.description = mContent.getText().toString();

        bean.mobile_brand       = DeviceUtil.getBrandName();
        bean.mobile_model       = DeviceUtil.getDeviceName();
        bean.mobile_os_name     = DeviceUtil.getSystemName();
        bean.mobile_os_version  = DeviceUtil.getSystemVersion();
        bean.mobile_app_name    = DeviceUtil.getClientPkgName();
        bean.mobile_app_version = DeviceUtil.getClientVersionName();
        bean.mobile_net_type    = DeviceUtil.getMobileNetType();
        bean.mobile_cuid        = DeviceUtil.generateDeviceId();
        // Only the screen width is sent, as a decimal string, in the screen-size field.
        bean.mobile_screen_size = String.valueOf(DeviceUtil.getScreenWidth());

        bean.feedback_type      = "0";
        // May be empty, because sendFeedBackInfo does not require an email.
        bean.extend_contact     = mEmail.getText().toString();
        bean.extend_contact_type = CONTACT_TYPE;

        return bean;
    }

    private CommonProgressDialog createProgressDialog() {
        // Built at most once; later calls return the same instance.
        if (mProgressDialog == null) {
            CommonProgressDialog.Builder    builder = new CommonProgressDialog.Builder(this);
            mProgressDialog = builder.create();
        }
        return mProgressDialog;
    }

    private boolean isShowingDialog() {
        // Assumes mProgressDialog is set, which initialView does through createProgressDialog.
        return !this.isFinishing() && mProgressDialog.isShowing();
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case MSG_UPDATE_EDITTEXT_CONTENT:
                    if (msg.obj != null) {
                        String newStr = String.valueOf(msg.obj);
                        // Setting the text fires the TextWatcher again. setSelection then moves
                        // the cursor to the end, because setText alone does not keep it after the
                        // last character.
                        mContent.setText(newStr);
                        mContent.setSelection(newStr.length());
                    }
                    break;
            }
        }
    };
}
