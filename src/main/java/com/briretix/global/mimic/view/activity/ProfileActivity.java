/*
 * Lets the user edit their own avatar, nickname and sex, and passes the save work to
 * ProfileController, which reports back through the ProfileView methods implemented here. An
 * avatar change runs as a chain of activity results. The picture chooser returns a path or Uri,
 * doCropImage sends it to a system crop activity, and the cropped file is kept in mCropImageUri.
 * The save button, the back button, the back key and a successful login all hand the current
 * nickname, sex and crop path to the controller. uploadImageSuccess forwards the new picture URL
 * to updateUserInfo, and updateUserInfoSuccess writes the result into UserInfo and finishes with
 * result 2003.
 */
package com.briretix.global.mimic.view.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.facebook.drawee.view.SimpleDraweeView;
import com.briretix.global.mimic.R;
import com.briretix.global.mimic.cache.UserInfo;
import com.briretix.global.mimic.imageload.ImageLoader;
import com.briretix.global.mimic.logger.statistics.LoginPageRefererStatistics;
import com.briretix.global.mimic.utils.FileUtil;
import com.briretix.global.mimic.utils.KeyboardUtil;
import com.briretix.global.mimic.utils.ToastUtil;
import com.briretix.global.mimic.view.controller.ProfileController;
import com.briretix.global.mimic.widget.CommonConfirmDialog;
import com.briretix.global.mimic.widget.CommonProgressDialog;
import com.briretix.global.mimic.widget.EmojiEditText;
import com.briretix.global.mimic.widget.MimicTitleBar;
import com.briretix.global.mimic.widget.PictureChooseWindow;

public class ProfileActivity extends BaseActivity implements View.OnClickListener, ProfileController.ProfileView,
        RadioGroup.OnCheckedChangeListener {

    private UserInfo mUserInfo;
    private SimpleDraweeView mHeaderImage;
    private EmojiEditText mNickNameLabel;
    private MimicTitleBar mTitleBar;
    private TextView mSaveLabel;
    private TextView mBackBtn;
    private TextView mTitleLabel;
    private PictureChooseWindow mPictureChooseWindow;
    /**
     * Cropped avatar accepted from the crop activity. Null means no new avatar, which every
     * controller call turns into an empty path. It is cleared after a successful update.
     */
    private Uri mCropImageUri;
    /**
     * Output Uri of the latest crop request. It is copied to mCropImageUri only when the crop
     * returns RESULT_OK, so a cancelled crop keeps the earlier choice.
     */
    private Uri mPendingCropUri;
    private CommonProgressDialog mProgressDialog;
    private CommonConfirmDialog mConfirmDialog;
    private RadioGroup mRadioGroup;
    /**
     * 1 for male and 2 for female, as set by onCheckedChanged, and sent to the controller
     * unchanged. It holds Java's default 0 until a radio change is reported.
     */
    private int mUserSex;
    private RadioButton mMaleButton;
    private RadioButton mFemaleButton;
    private View mCameraIcon;
    private ProfileController mProfileController;

    public static void launch(BaseActivity activity) {
        Intent intent = new Intent(activity, ProfileActivity.class);
        activity.startActivity(intent);
    }

    /**
     * 跳转到编辑页
     * @param activity 当前activity
     * @param requestCode 当前请求操作
     */
    public static void launch(BaseActivity activity, int requestCode) {
        Intent intent = new Intent(activity, ProfileActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_profile;
    }

    @Override
    public void initialView() {

        mProfileController = new ProfileController(this);
        mHeaderImage = (SimpleDraweeView) findViewById(R.id.activity_profile_header);
        mNickNameLabel = (EmojiEditText) findViewById(R.id.activity_profile_nickname);
        mTitleBar = (MimicTitleBar) findViewById(R.id.activity_profile_title_bar);
        mRadioGroup = (RadioGroup) findViewById(R.id.activity_profile_radio_group);
        mCameraIcon = findViewById(R.id.activity_profile_camera);

        mTitleBar.setBackgroundColor(Color.TRANSPARENT);
        // The title bar's right, left and centre views act as the save button, back button and
        // title; onClick tells the first two apart by the title bar view ids.
        mSaveLabel = (TextView) mTitleBar.getTitleView(MimicTitleBar.MIMIC_TYPE_RIGHT);
        mSaveLabel.setTextColor(getResources().getColorStateList(R.drawable.selector_activity_profile_save));
        mBackBtn = (TextView) mTitleBar.getTitleView(MimicTitleBar.MIMIC_TYPE_LEFT);
        mTitleLabel = (TextView) mTitleBar.getTitleView(MimicTitleBar.MIMIC_TYPE_CENTER);
        mPictureChooseWindow = PictureChooseWindow.getInstance(this);
        mMaleButton = (RadioButton) mRadioGroup.findViewById(R.id.activity_profile_male);
        mFemaleButton = (RadioButton) mRadioGroup.findViewById(R.id.activity_profile_female);

        mProgressDialog = new CommonProgressDialog.Builder(this).create();
        // Built once and reused, so displaySaveDialog only has to show it.
        mConfirmDialog = createAskSaveDialog();
    }

    @Override
    public void initialData() {
        mUserInfo = new UserInfo(this);
        ImageLoader.loadImage(mHeaderImage, mUserInfo.getImage());
        mNickNameLabel.setText(mUserInfo.getName());
        mSaveLabel.setText(R.string.activity_profile_save);

        // Sex 1 checks male and 2 checks female; any other stored value leaves both buttons
        // unchecked.
        if (mUserInfo.getSex() == 1) {
            mMaleButton.setChecked(true);
        } else if (mUserInfo.getSex() == 2) {
            mFemaleButton.setChecked(true);
        }
    }

    @Override
    public void setListener() {
        mHeaderImage.setOnClickListener(this);
        mSaveLabel.setOnClickListener(this);
        mBackBtn.setOnClickListener(this);
        mCameraIcon.setOnClickListener(this);
        mRadioGroup.setOnCheckedChangeListener(this);
    }

    private CommonConfirmDialog createAskSaveDialog() {
        // The listeners read the field, so it is assigned here as well as returned. Confirm drops
        // the edits and finishes the page, while cancel only closes the dialog and stays.
        mConfirmDialog = new CommonConfirmDialog.Builder(this)
                .setMessage(getString(R.string.activity_profile_give_up))
                .setConfirmButton(R.string.common_dialog_confirm_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mConfirmDialog.isShowing()) {
                            mConfirmDialog.dismiss();
                        }
                        finish();
                    }
                })
                .setBackButton(R.string.common_dialog_confirm_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mConfirmDialog.isShowing()) {
                            mConfirmDialog.dismiss();
                        }
                    }
                })
                .create();
        return mConfirmDialog;
    }

    /**
     * 调用系统图片剪切接口
     * @param imageUri 图片Uri
     */
    private void doCropImage(Uri imageUri) {
        // Asks a system crop activity for a square 800x800 image written to mPendingCropUri, which
        // becomes mCropImageUri once the crop returns OK. If no
        // activity can handle the intent, nothing is started and mCropImageUri is left as it was.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(imageUri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 800);
        intent.putExtra("outputY", 800);
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        Uri output = FileUtil.getOutputMediaFileUri(FileUtil.getUserHeaderImagePage());
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);

        if (intent.resolveActivity(getPackageManager()) != null) {
            mPendingCropUri = output;
            startActivityForResult(intent, 2026);
        }
    }

    /**
     * 上传用户头像成功
     * @param picUrl 图片url
     */
    @Override
    public void uploadImageSuccess(String picUrl) {
        // The nickname is sent untrimmed here, unlike the click paths. Sex goes as a decimal
        // string, e.g. 2 becomes "2".
        mProfileController.updateUserInfo(mUserInfo.getBduss(), mNickNameLabel.getText().toString(), String.valueOf(mUserSex), null,
                picUrl);
    }

    /**
     * 上传图片失败
     */
    @Override
    public void uploadImageFailed() {
        ToastUtil.displayToast(this, R.string.activity_profile_update_failed);
    }

    /**
     * 启动登录页面
     */
    @Override
    public void launchLoginPage() {
        // Request code 2010 is checked in onActivityResult, where a RESULT_OK login retries the
        // save with the same arguments the save button uses.
        LoginActivity.launch(this, 2010);
        LoginPageRefererStatistics.reportLoginPageReferer("default");
    }

    /**
     * 上传图片出错
     * @param error 网络错误
     */
    @Override
    public void uploadImageError(VolleyError error) {
        ToastUtil.displayToast(this, R.string.mimic_network_unavailable);
    }

    /**
     * 更新用户信息失败
     */
    @Override
    public void updateUserInfoFailed() {
        ToastUtil.displayToast(this, R.string.activity_profile_update_failed);
    }

    /**
     * 更新用户信息成功
     *
     * @param userName 新的用户名
     * @param sex      新的用户性别
     * @param icon     新的头像地址
     */
    @Override
    public void updateUserInfoSuccess(String userName, String sex, String icon) {
        // sex is parsed back from the string sent, e.g. "2" becomes 2; a non-numeric value would
        // throw NumberFormatException.
        mUserInfo.setSex(Integer.parseInt(sex));
        mUserInfo.setImage(icon);
        mUserInfo.setName(userName);
        mCropImageUri = null;
        mProgressDialog.dismissProgressDialog();
        ToastUtil.displayToast(this, getString(R.string.activity_profile_update_success));
        // Result code 2003 tells a caller that launched with a request code that the profile
        // changed. The other ways out finish without setting a result.
        setResult(2003);
        finish();
    }

    /**
     * 更新用户信息出错
     *
     * @param error 网络错误
     */
    @Override
    public void updateUserInfoError(VolleyError error) {
        mProgressDialog.dismissProgressDialog();
        ToastUtil.displayToast(this, R.string.mimic_network_unavailable);
    }

    /**
     * 验证信息失败
     *
     * @param res 错误消息
     */
    @Override
    public void validateFailed(int res) {
        ToastUtil.displayToast(this, res);
    }

    /**
     * 显示保存提示弹窗
     */
    @Override
    public void displaySaveDialog() {
        mConfirmDialog.show();
    }

    /**
     * 完成profile页面
     */
    @Override
    public void finishProfilePage() {
        finish();
    }

    /**
     * 显示loading窗口
     */
    @Override
    public void displayLoadingProgress() {
        // Save is not clickable while loading, so a second tap cannot start another upload;
        // dismissLoadingProgress makes it clickable again.
        mSaveLabel.setClickable(false);
        mProgressDialog.displayProgressDialog();
    }

    /**
     * 关闭loading窗口
     */
    @Override
    public void dismissLoadingProgress() {
        mSaveLabel.setClickable(true);
        mProgressDialog.dismissProgressDialog();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_profile_header:
            case R.id.activity_profile_camera:
                // The keyboard is hidden and the nickname loses focus before the picture window
                // opens at the top of the clicked view's window.
                KeyboardUtil.hideKeyboard(this, mSaveLabel);
                mNickNameLabel.clearFocus();
                mPictureChooseWindow.showAtLocation(v, Gravity.TOP, 0, 0);
                break;
            case R.id.mimic_title_bar_left_view:
                mNickNameLabel.clearFocus();
                // An empty path stands for no newly cropped avatar; the trimmed nickname and
                // current sex go along with the stored UserInfo.
                mProfileController.saveOrExit(mUserInfo, mCropImageUri == null ? "" : mCropImageUri.getPath(),
                        mNickNameLabel.getText().toString().trim(), mUserSex);
                break;
            case R.id.mimic_title_bar_right_view:
                KeyboardUtil.hideKeyboard(this, mSaveLabel);
                mNickNameLabel.clearFocus();
                // Both the crop path and the stored image URL are passed, along with the trimmed
                // nickname.
                mProfileController.uploadUserInfo(mUserInfo, mUserInfo.getBduss(), mNickNameLabel.getText().toString().trim(), mUserSex,
                        null, mCropImageUri == null ? "" : mCropImageUri.getPath(), mUserInfo.getImage());
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch that no child view consumes closes the keyboard and clears the nickname focus.
        KeyboardUtil.hideKeyboard(this, mSaveLabel);
        mNickNameLabel.clearFocus();
        return super.onTouchEvent(event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request 2024 the picture path is read from the choose window, not from data; an
        // empty path starts no crop.
        if (requestCode == 2024 && resultCode == RESULT_OK) {
            if (!TextUtils.isEmpty(mPictureChooseWindow.getPicturePath())) {
                doCropImage(Uri.parse(mPictureChooseWindow.getPicturePath()));
            }
        }

        // For request 2025 the chosen picture arrives as a Uri in data, and a null Uri starts no
        // crop.
        if (requestCode == 2025 && resultCode == RESULT_OK && data != null) {
            if (data.getData() != null) {
                doCropImage(data.getData());
            }
        }

        // Accepts the crop only on RESULT_OK and shows the cropped file at once as the header
        // image.
        if (requestCode == 2026 && resultCode == RESULT_OK) {
            if (mPendingCropUri != null) {
                mCropImageUri = mPendingCropUri;
                mHeaderImage.setImageURI(mCropImageUri);
            }
        }

        // After a successful login the save is retried with the same arguments as the save button.
        if (requestCode == 2010 && resultCode == RESULT_OK) {
            mProfileController.uploadUserInfo(mUserInfo, mUserInfo.getBduss(), mNickNameLabel.getText().toString().trim(), mUserSex, null,
                    mCropImageUri == null ? "" : mCropImageUri.getPath(), mUserInfo.getImage());
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        mNickNameLabel.clearFocus();
        KeyboardUtil.hideKeyboard(this, group);
        // Any checked id other than male maps to 2, including -1, which RadioGroup reports when
        // the check is cleared.
        if (checkedId == R.id.activity_profile_male) {
            mUserSex = 1;
        } else {
            mUserSex = 2;
        }
    }

    @Override
    public void onBackPressed() {
        // The back key takes the same path as the title bar back button.
        mProfileController.saveOrExit(mUserInfo, mCropImageUri == null ? "" : mCropImageUri.getPath(),
                mNickNameLabel.getText().toString().trim(), mUserSex);
    }

}
