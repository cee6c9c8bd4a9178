// Stand-in for YSDK's sign-in: every sign-in succeeds at once as a new guest; lifecycle calls do nothing.
package com.tencent.ysdk.api;

import android.app.Activity;
import android.content.Intent;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.bugly.BuglyListener;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;

import java.util.UUID;

public class YSDKApi {
    private static UserListener userListener;
    private static ePlatform platform;
    private static String openId = "";

    public static void onCreate(Activity activity) {
    }

    public static void handleIntent(Intent intent) {
    }

    public static void setUserListener(UserListener listener) {
        userListener = listener;
    }

    public static void setBuglyListener(BuglyListener listener) {
    }

    /**
     * YSDK reports sign-in later via OnLoginNotify; this stub calls it before returning, with a
     * blank record, so the open id comes only from getLoginRecord.
     */
    public static void login(ePlatform signInPlatform) {
        platform = signInPlatform;
        openId = UUID.randomUUID().toString();
        userListener.OnLoginNotify(new UserLoginRet());
    }

    public static int getLoginRecord(UserLoginRet ret) {
        ret.open_id = openId;
        ret.flag = 0;
        return platform == null ? 0 : platform.ordinal() + 1;
    }

    public static void onRestart(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
