package com.briretix.global.mimic.network.http.bean;

/**
 * Codes compared against ResponseBean.Result.code. Only COMMON_SUCCESS (200) counts as success in
 * isSuccess(). ResponseBean implements this interface, so subclasses see these names unqualified.
 */
public interface Response {
    // OK
    int COMMON_SUCCESS = 200;
    // API NOT EXISTS/INVALID
    int COMMON_API_NOT_EXISTS = 100;
    // Params Error
    int COMMON_PARAMS_ERROR = 101;
    // Nick Null Error
    int COMMON_NICKNULL_ERROR = 102;
    // Nick Used Error
    int COMMON_NICKUSED_ERROR = 103;
    // Sex Error
    int COMMON_SEX_ERROR = 104;
    // BDUSS Error
    int COMMON_BDUSS_ERROR = 105;
    //NickName Contain Some Sensitive Word Error
    int COMMON_NICKNAME_CONTAIN_LIMIT_WORD = 106;
    // NICKNAME is too long
    int COMMON_NICKNAME_TO_LONG = 107;
    // NEED LOGIN
    int COMMON_NEED_LOGIN = 500;

    //video is deleted
    int COMMON_FEED_DELETED = 602;

}
