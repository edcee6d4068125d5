/*
 * Pairs a numeric error code from the constants below with a message, so listener callbacks can
 * branch on getStatusCode() rather than parse text.
 */
package com.briretix.global.mimic.view.controller.thirdplatform;

public class ThirdPlatformException extends Exception {

    //ThirdPlatform SDK Error code
    public static final int ACTIVITY_FINISH = 1000;
    public static final int AUTHORIZE_FAILED = 1001;
    public static final int USERINFO_FAILED = 1002;
    public static final int NETWORK_FAILED = 1003;
    public static final int PLATFORM_NOT_SUPPORT = 1004;
    public static final int THIRD_LOGIN_CANCELED = 1005;
    public static final int SHARE_ENTITY_INVALIDATE = 1006;
    public static final int SHARE_CANCLED = 1007;
    public static final int SHARE_FAILED = 1008;
    public static final int NOT_INSTALL_APP = 1009;

    private int mStatusCode;

    /**
     * Leaves mStatusCode at 0, which matches none of the codes above.
     */
    public ThirdPlatformException() {
        super();
    }

    public ThirdPlatformException(int statusCode, String content) {
        super(content);
        this.mStatusCode = statusCode;
    }

    public int getStatusCode() {
        return mStatusCode;
    }
}
