/*
 * Takes YSDK login, crash-report and payment callbacks for the game activity and turns payment
 * results into buySuccess or buyFailed calls on it. Login results are only logged, and the
 * relation, wakeup and crash hooks do nothing.
 */
package com.milaro.diguofenzheng;

import android.app.Activity;
import android.util.Log;

import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.bugly.BuglyListener;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.WakeupRet;

public class YSDKCallback implements UserListener, BuglyListener,PayListener {
    /**
     * Static, so all instances share it: each constructor call replaces it with the newest
     * activity, and every pay result goes to that one.
     */
    public static CastleInTheFog context ;

    public YSDKCallback(Activity activity) {
        // The cast throws ClassCastException for any activity that is not a CastleInTheFog.
        context = (CastleInTheFog)activity;
    }

    @Override
    public void OnLoginNotify(UserLoginRet loginRet){
        // These login fields are only written to the log, pay token included.
        int platform = YSDKApi.getLoginRecord(loginRet);
        String payToken = loginRet.getPayToken();
        String openid = loginRet.open_id;
        int flag = loginRet.flag;
        String msg = loginRet.msg;
        String pf = loginRet.pf;
        String pf_key = loginRet.pf_key;
        Log.v("info2", "platform:" + platform);
        Log.v("info2", "payToken:" + payToken);
        Log.v("info2", "openid:" + openid);
        Log.v("info2", "flag:" + flag);
        Log.v("info2", "msg" + msg);
        Log.v("info2", "pf:" + pf);
        Log.v("info2", "pf_key:" + pf_key);
    }

    @Override
    public void OnRelationNotify(UserRelationRet relationRet) {

    }

    @Override
    public void OnWakeupNotify(WakeupRet wakeupRet) {

    }

    @Override
    public byte[] OnCrashExtDataNotify() {
        return null;
    }

    @Override
    public String OnCrashExtMessageNotify() {
        return null;
    }

    @Override
    public void OnPayNotify(PayRet payRet) {
        // With ret 0, payState decides the outcome: only 0 delivers the goods through buySuccess;
        // -1, 1 and 2 end the purchase as failed, and any other value leaves isPaying unchanged.
        if (payRet.ret == 0) {
            switch(payRet.payState) {
                case -1:
                    context.buyFailed();
                    break;
                case 0:
                    //支付成功，发货
                    context.buySuccess();
                    break;
                case 1:
                    context.buyFailed();
                    break;
                case 2:
                    context.buyFailed();
                    break;
                default: break;
            }
        } else  {
            // Every flag here ends the purchase as failed; 3100 also repeats the guest login that
            // onCreate makes.
            switch (payRet.flag) {
                case 3100:
                    context.buyFailed();
                    //登录态失效，重新登录
                    YSDKApi.login(ePlatform.Guest);
                    break;
                case 4001:
                    context.buyFailed();
                    break;
                case 4002:
                    context.buyFailed();
                    break;
                default:
                    context.buyFailed();
                    break;
            }
        }
    }
}
