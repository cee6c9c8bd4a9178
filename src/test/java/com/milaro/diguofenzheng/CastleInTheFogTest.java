/*
 * Runs the game activity under Robolectric, with its two native hooks replaced by a recorder, so
 * tests can see exactly what reaches the native game. Before each test the activity is launched
 * from the package's launcher intent, and the shared recorder and PayApi's last order are cleared.
 * Tests call the static entry points used by the native side (purchase, version, device id,
 * uptime) and the payment callback. They read results from the Android log, toasts and the
 * recorder. PayApi.buyGoods answers ret 1 at once, so only a result the test feeds in with ret 0
 * ends in a native buy.
 */
package com.milaro.diguofenzheng;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import com.tencent.tmgp.zhzmxybtyx.R;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.module.pay.PayApi;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.user.UserLoginRet;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Registering the shadow here makes Robolectric route the activity's nativeBuy and nativeKeyBack
 * calls to the recorder.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CastleInTheFogTest.ShadowCastleInTheFog.class)
public class CastleInTheFogTest {

    /** Records what the activity hands to the native game. */
    @Implements(CastleInTheFog.class)
    public static class ShadowCastleInTheFog extends ShadowActivity {
        /**
         * Static, so one list is shared by the shadow and the tests; it survives from test to
         * test, which is why launch() clears it.
         */
        static final List<String> nativeCalls = new ArrayList<>();

        /**
         * Each hook call becomes one text entry, e.g. nativeBuy(4) is stored as "buy 4", so tests
         * can compare whole call sequences with List.of.
         */
        @Implementation
        protected void nativeBuy(int buyType) {
            nativeCalls.add("buy " + buyType);
        }

        @Implementation
        protected void nativeKeyBack(boolean isDown) {
            nativeCalls.add("back " + isDown);
        }
    }

    private Intent start;
    private CastleInTheFog activity;

    @Before
    public void launch() {
        Context app = RuntimeEnvironment.getApplication();
        start = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() runs create, start and resume, so the start-up sign-in that guestSignInIsLogged
        // reads has already happened.
        activity = Robolectric.buildActivity(CastleInTheFog.class, start).setup().get();
        // Cleared after setup, so native calls made while starting do not count in the expected
        // lists.
        ShadowCastleInTheFog.nativeCalls.clear();
        // PayApi is a single instance whose goods field keeps the last order; null means no order
        // reached billing, as buyWithoutNetworkStopsBeforeBilling checks.
        PayApi.getInstance().goods = null;
    }

    /**
     * Returns the messages logged under one tag in log order, so tests can check a line's position
     * as well as its text.
     */
    private List<String> logged(String tag) {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            lines.add(item.msg);
        }
        return lines;
    }

    @Test
    public void launcherStartsTheGameView() {
        assertEquals(CastleInTheFog.class.getName(), start.getComponent().getClassName());
        // Cocos2dxActivity.onCreate shows whatever onCreateView() returns, so this checks that the
        // activity builds the engine's GL view.
        assertTrue(shadowOf(activity).getContentView() instanceof Cocos2dxGLSurfaceView);
    }

    @Test
    public void guestSignInIsLogged() {
        UserLoginRet record = new UserLoginRet();
        // getLoginRecord gives the open id stored by the last login and flag 0; Guest is the only
        // platform and has ordinal 0, so after a login it returns 1.
        int platform = YSDKApi.getLoginRecord(record);
        List<String> info = logged("info2");
        // The start-up log puts platform first, open id third and flag fourth; the second line is
        // not checked.
        assertEquals("platform:" + platform, info.get(0));
        assertEquals("openid:" + record.open_id, info.get(2));
        assertEquals("flag:" + record.flag, info.get(3));
    }

    @Test
    public void buyHandsSignedOrderToBillingAndUnpaidEndsIt() {
        // Buy type 2, money 6, product "gold" gives an id with 6 and 60 (ten times the money) and
        // the name twice; the buy type is not in it.
        CastleInTheFog.startIapBuy(2, 6, "gold");

        assertTrue(logged("info1").contains("producId:payitem=6*60*1&goodsmeta=gold*gold&app_metadata=midasExt"
                + "&sig=509ac55e36eac294fc0e0d8392c82f6249423c7f"));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // The order's image must be sample_yuanbao encoded as PNG at quality 100; any other
        // encoding changes the bytes.
        BitmapFactory.decodeResource(activity.getResources(), R.drawable.sample_yuanbao)
                .compress(Bitmap.CompressFormat.PNG, 100, png);
        assertArrayEquals(png.toByteArray(), PayApi.getInstance().goods.resData);
        // buyGoods answers ret 1 at once, so an unpaid purchase must not reach nativeBuy.
        assertTrue(ShadowCastleInTheFog.nativeCalls.isEmpty());

        CastleInTheFog.startIapBuy(3, 1, "gem");
        // A new order replaces the kept one; money 1 gives 1*10*1, the same tenfold pattern.
        assertTrue(PayApi.getInstance().goods.prodcutId.startsWith("payitem=1*10*1&goodsmeta=gem*gem&"));
    }

    @Test
    public void buyWithoutNetworkStopsBeforeBilling() {
        ConnectivityManager cm = (ConnectivityManager) activity.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        for (NetworkInfo network : cm.getAllNetworkInfo()) {
            // Every reported network is marked disconnected, so no connection can be found.
            shadowOf(network).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        }

        CastleInTheFog.startIapBuy(2, 6, "gold");

        assertEquals("网络异常，请连接网络后购买", ShadowToast.getTextOfLatestToast());
        // goods is still the null set in launch(), so no order was handed to billing.
        assertNull(PayApi.getInstance().goods);
        CastleInTheFog.startIapBuy(2, 6, "gold");
        // The second attempt shows a second toast, so a failed check leaves nothing that blocks
        // later attempts.
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void paymentResults() {
        CastleInTheFog.startIapBuy(4, 6, "gold");
        // A new callback still ends in "buy 4", so the pending buy type is held outside this
        // callback instance.
        YSDKCallback callback = new YSDKCallback(activity);

        // A default PayRet has ret 0, which forwards the pending type to nativeBuy.
        callback.OnPayNotify(new PayRet());
        assertEquals(List.of("buy 4"), ShadowCastleInTheFog.nativeCalls);

        PayRet expired = new PayRet();
        expired.ret = 1;
        expired.flag = 3100;
        // Counted first, so only the lines added by handling this result are measured.
        int lines = logged("info2").size();
        callback.OnPayNotify(expired);
        // a new guest sign-in logs its seven lines
        assertEquals(lines + 7, logged("info2").size());
        // The ret 1 result adds no native buy.
        assertEquals(List.of("buy 4"), ShadowCastleInTheFog.nativeCalls);
    }

    @Test
    public void backKeyGoesToTheGameOnce() {
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(List.of("back true"), ShadowCastleInTheFog.nativeCalls);

        // changeTimeRepeat sets repeat count 1, an auto-repeat of the held key, which must not
        // reach the game again.
        KeyEvent repeat = KeyEvent.changeTimeRepeat(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK), 0, 1);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, repeat);
        // Keys other than back are not consumed, so onKeyDown returns false and nothing is
        // forwarded.
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
        assertEquals(List.of("back true"), ShadowCastleInTheFog.nativeCalls);
    }

    @Test
    public void infoForTheNativeGame() {
        assertEquals("V1.0(1)", CastleInTheFog.getVersion());
        assertEquals("com.tencent.tmgp.zhzmxybtyx", CastleInTheFog.getPackage());
        // Under Robolectric, SystemClock.sleep advances the simulated clock; the uptime is elapsed
        // milliseconds divided by 1000, so at least 90 here.
        SystemClock.sleep(90_000);
        assertEquals(SystemClock.elapsedRealtime() / 1000, CastleInTheFog.getSystemUpTime());

        // The telephony device id can only be read once READ_PHONE_STATE is granted, and it is the
        // first choice when present.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setDeviceId("356938035643809");
        assertEquals("356938035643809", CastleInTheFog.getDeviceId_2());

        // With no telephony id, the wifi MAC address is used next.
        shadowOf(tm).setDeviceId(null);
        WifiManager wifi = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi.getConnectionInfo()).setMacAddress("02:11:22:33:44:55");
        assertEquals("02:11:22:33:44:55", CastleInTheFog.getDeviceId_2());

        shadowOf(wifi.getConnectionInfo()).setMacAddress(null);
        // With neither of them, ANDROID_ID from secure settings is the last fallback.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        assertEquals("9774d56d682e549c", CastleInTheFog.getDeviceId_2());
    }

    @Test
    public void sendResultShowsAndLogs() {
        // The text must both show as the latest toast and be logged under info2.
        activity.sendResult("领取成功");
        assertEquals("领取成功", ShadowToast.getTextOfLatestToast());
        assertTrue(logged("info2").contains("领取成功"));
    }
}
