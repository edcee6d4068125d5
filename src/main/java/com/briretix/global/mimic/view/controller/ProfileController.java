/*
 * Saves edits to the user's profile by checking whether nickname, sex or icon differ from the
 * cached UserInfo, validating the nickname, then sending either an avatar upload or a profile
 * update through RequestManager, with each outcome reported to a ProfileView. uploadUserInfo
 * stages its inputs in one ProfileUserBean kept for the controller's life and picks the request.
 * When an image path is given, only the upload is sent, and its picture URL reaches the view
 * through uploadImageSuccess; updateUserInfo is public so it can be called separately afterwards.
 * saveOrExit runs the same change check to choose between a save dialog and leaving the page.
 */
package com.briretix.global.mimic.view.controller;

import android.text.TextUtils;

import com.android.volley.ParseError;
import com.android.volley.VolleyError;
import com.briretix.global.mimic.R;
import com.briretix.global.mimic.cache.UserInfo;
import com.briretix.global.mimic.network.http.BaseRequest;
import com.briretix.global.mimic.network.http.MimicRequestListener;
import com.briretix.global.mimic.network.http.RequestHttpApi;
import com.briretix.global.mimic.network.http.RequestManager;
import com.briretix.global.mimic.network.http.bean.BooleanBean;
import com.briretix.global.mimic.network.http.bean.ProfileUserBean;
import com.briretix.global.mimic.network.http.bean.UploadImageBean;

public class ProfileController {

    // 数据显示View
    private ProfileView mProfileView;
    // 用户信息
    private ProfileUserBean mProfileUserBean;

    public ProfileController(ProfileView profileView) {

        mProfileView = profileView;
        // Reused across calls; each uploadUserInfo call overwrites all five fields before they are
        // read.
        mProfileUserBean = new ProfileUserBean();
    }

    /**
     * icon is the path of a newly picked image or empty, and currentUserIcon is the URL already in
     * use. The fields are staged even when nothing changed or validation fails, and sex is sent as
     * its decimal string.
     */
    public void uploadUserInfo(UserInfo userInfo, String bduss, String nickName, int sex, String birth, String icon, String currentUserIcon) {

        // 无论是否需要验证且上传数据，用户数据均需缓存
        mProfileUserBean.bduss = bduss;
        mProfileUserBean.nickName = nickName;
        mProfileUserBean.sex = String.valueOf(sex);
        mProfileUserBean.birth = birth;
        mProfileUserBean.icon = icon;

        // 如果没有选取图片，则采用当前头像URL
        String iconUrl = TextUtils.isEmpty(icon) ? currentUserIcon : icon;

        // 获取当前数据 判断用户数据是否有修改
        if (isModifyUserInfo(userInfo, iconUrl, nickName, sex)) {

            // 验证用户昵称
            if (validateInfo(mProfileUserBean)) {

                // Progress is shown only after the change and validation checks pass, and every
                // network callback dismisses it; when nothing changed the method returns with no
                // callback at all.
                mProfileView.displayLoadingProgress();
                // 如果用户上传了图片文件
                if (!TextUtils.isEmpty(mProfileUserBean.icon)) {

                    // 上传图片文件
                    uploadHeaderImage(mProfileUserBean.bduss, mProfileUserBean.icon);
                } else {

                    // 只进行用户信息更新
                    updateUserInfo(mProfileUserBean.bduss, mProfileUserBean.nickName, mProfileUserBean.sex, mProfileUserBean.birth, currentUserIcon);
                }
            }
        }
    }

    private void uploadHeaderImage(String bduss, String path) {

        if (!TextUtils.isEmpty(path)) {

            RequestManager.addRequest(RequestHttpApi.requestUploadHeaderImage(bduss, path, new MimicRequestListener<UploadImageBean>() {
                @Override
                public void onResponse(BaseRequest request, UploadImageBean entry) {

                    mProfileView.dismissLoadingProgress();
                    // Expects a non-null entry and message. Success needs both a success message
                    // and result.result equal to "1"; otherwise the upload counts as failed,
                    // except that code 500 opens the login page.
                    if (entry.message.isSuccess()) {

                        if (null != entry.result && "1".equals(entry.result.result)) {

                            mProfileView.uploadImageSuccess(entry.result.picUrl);
                        } else {

                            mProfileView.uploadImageFailed();
                        }
                    } else {

                        if (entry.message.code == 500) {

                            mProfileView.launchLoginPage();
                        } else {

                            mProfileView.uploadImageFailed();
                        }
                    }
                }

                @Override
                public void onErrorResponse(BaseRequest request, VolleyError error) {

                    mProfileView.dismissLoadingProgress();
                    // A ParseError is shown as an ordinary failed upload, while any other Volley
                    // error is passed on to the view with the error object.
                    if (error instanceof ParseError) {

                        mProfileView.uploadImageFailed();
                    } else {

                        mProfileView.uploadImageError(error);
                    }
                }
            }));
        }
    }

    public void updateUserInfo(String bduss, String userName, String sex, String birth, String icon) {

        // The callback echoes the caller's own userName, sex and icon to updateUserInfoSuccess,
        // not values returned by the server.
        RequestManager.addRequest(RequestHttpApi.requestUpdateUserInfo(bduss, userName, sex, birth, icon, new MimicRequestListener<BooleanBean>() {
            @Override
            public void onResponse(BaseRequest request, BooleanBean entry) {

                mProfileView.dismissLoadingProgress();
                if (entry.message.isSuccess()) {

                    // result is a boolean flag, so a success message alone is not enough for
                    // updateUserInfoSuccess.
                    if (entry.result) {

                        mProfileView.updateUserInfoSuccess(userName, sex, icon);
                    } else {

                        mProfileView.updateUserInfoFailed();
                    }
                } else {
                    if (entry.message.code == 500) {

                        mProfileView.launchLoginPage();
                    } else {

                        mProfileView.updateUserInfoFailed();
                    }
                }
            }

            @Override
            public void onErrorResponse(BaseRequest request, VolleyError error) {

                mProfileView.dismissLoadingProgress();
                if (error instanceof ParseError) {

                    mProfileView.updateUserInfoFailed();
                } else {

                    mProfileView.updateUserInfoError(error);
                }
            }
        }));
    }

    /**
     * 检查资料是否符合要求
     */
    private boolean validateInfo(ProfileUserBean bean) {

        // A null bean returns false without telling the view anything.
        boolean isOk = false;
        if (null != bean) {

            // Examples: a null or empty nickname gives the empty message, 18 characters gives too
            // long, and 17 is accepted; length counts UTF-16 chars.
            if (TextUtils.isEmpty(bean.nickName)) {

                mProfileView.validateFailed(R.string.activity_profile_user_name_empty);
            } else if (bean.nickName.length() > 17) {

                mProfileView.validateFailed(R.string.activity_profile_user_name_too_long);
            } else {

                isOk = true;
            }
        }

        return isOk;
    }

    public void saveOrExit(UserInfo userInfo, String userIcon, String nickName, int userSex) {

        // 获取当前数据 判断用户数据是否有修改
        if (isModifyUserInfo(userInfo, userIcon, nickName, userSex)) {

            // When nothing differs from the cached data the page closes at once with no prompt.
            mProfileView.displaySaveDialog();
        } else {

            mProfileView.finishProfilePage();
        }
    }

    /**
     * 当前数据与用户原始数据相比较 判断用户数据是否有修改
     * 1.性别有修改
     * 2.用户名有修改
     * 3.头像有修改
     */
    private boolean isModifyUserInfo(UserInfo userInfo, String userIcon, String nickName, int userSex) {

        // The comparison is exact, so a change of case or spaces counts as an edit. An empty
        // userIcon counts as unchanged: same sex and name with no icon gives false. getName and
        // getImage are dereferenced, so they must not return null when reached.
        return (userInfo.getSex() != userSex || !userInfo.getName().equals(nickName) || (!TextUtils.isEmpty(userIcon) && !userInfo.getImage().equals(userIcon)));
    }

    public interface ProfileView {

        /**
         * 展示包含保存按钮的弹出框
         */
        void displaySaveDialog();

        /**
         * 退出Profile页面
         */
        void finishProfilePage();

        /**
         * 显示等待进度条
         */
        void displayLoadingProgress();

        /**
         * 取消等待进度条
         */
        void dismissLoadingProgress();

        /**
         * 提示用户资料不符合要求
         */
        void validateFailed(int msgRes);

        /**
         * 用户的头像图片上传成功
         *
         * @param headerUrl 头像URL
         */
        void uploadImageSuccess(String headerUrl);

        /**
         * 用户的头像图片上传失败
         */
        void uploadImageFailed();

        /**
         * 用户的头像图片上传出现异常
         */
        void uploadImageError(VolleyError error);

        /**
         * 用户信息修改成功
         */
        void updateUserInfoSuccess(String name, String sex, String icon);

        /**
         * 用户信息修改失败
         */
        void updateUserInfoFailed();

        /**
         * 用户信息修改出现异常
         */
        void updateUserInfoError(VolleyError error);

        /**
         * 跳转至登录页面
         */
        void launchLoginPage();
    }
}
