/*
 * Runs a Cocos2d-x game activity and links its native code to YSDK login and payment and to Umeng
 * analytics. Native code calls the static helpers through the shared static context, which
 * onCreate sets, so those helpers need onCreate to have run first. A purchase goes from
 * startIapBuy to a network check on the UI thread, then to doPay, which builds a signed product
 * string and calls YSDK buyGoods. YSDKCallback.OnPayNotify then calls buySuccess or buyFailed, and
 * either one clears isPaying. isPaying and _prop are shared static state that hold the one
 * purchase in progress, and every lifecycle event is passed on to YSDKApi.
 */
package com.milaro.diguofenzheng;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.tencent.tmgp.zhzmxybtyx.R;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.pay.PayApi;
import com.tencent.ysdk.module.pay.PayBuyGoodsPara;
import com.umeng.mobclickcpp.MobClickCppHelper;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.util.Arrays;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class CastleInTheFog extends Cocos2dxActivity {

    /**
     * Set by startIapBuy and cleared by buySuccess or buyFailed; while it is true, new purchase
     * requests are dropped.
     */
    private static boolean isPaying = false;
    /**
     * The purchase in progress: doPay reads its fields, and buySuccess uses its buyType to tell
     * native code what to deliver.
     */
    private static Prop _prop = null;
    private static CastleInTheFog context = null;

    static {
        // Both libraries load when the class loads, before any native method such as nativeBuy can
        // be called.
        MobClickCppHelper.loadLibrary();
        System.loadLibrary("cocos2dcpp");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Kept for the static methods that native code calls, since they have no activity of their
        // own.
        context = CastleInTheFog.this;
        MobClickCppHelper.init(this);

        YSDKApi.onCreate(this);
        YSDKApi.handleIntent(getIntent());
        YSDKApi.setUserListener(new YSDKCallback(this));
        YSDKApi.setBuglyListener(new YSDKCallback(this));

        // Starts a guest login at once; the result comes back in YSDKCallback.OnLoginNotify.
        YSDKApi.login(ePlatform.Guest);
    }

    /**
     * Handles one purchase at a time: a call made while isPaying is set returns with no result
     * sent to native code. The rest runs on the UI thread, which Toast and the pay flow use.
     */
    public static void startIapBuy(int buyType, int moneyPay, String product) {
        if(!isPaying) {
            isPaying = true;
            _prop = new Prop(buyType, moneyPay, product);
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // With no connection, the purchase ends here with a toast, and the flag is
                    // cleared so a later attempt can run.
                    if(!context.isNetworkAvailable(context)) {
                        Toast.makeText(context, "网络异常，请连接网络后购买", Toast.LENGTH_LONG).show();
                        context.buyFailed();
                    } else {
                        context.doPay();
                    }
                }
            });
        }
    }

    void buySuccess() {
        // nativeBuy runs on the GL thread, and the flag is cleared only after delivery, so no new
        // purchase can start in between.
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                nativeBuy(_prop.buyType);
                isPaying = false;
            }
        });
    }

    void buyFailed() {
        isPaying = false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean res = true;
        // Only the first back-key event goes to native code and is consumed; repeats and other
        // keys get default handling. Returning true keeps the activity from handling back itself.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            context.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    context.nativeKeyBack(true);
                }
            });
        } else {
            res = super.onKeyDown(keyCode, event);
        }

        return res;
    }

    public native void nativeBuy(int buyType);
    public native void nativeKeyBack(boolean isDown);

    /**
     * Seconds since boot, sleep included; for example, 3,725,400 ms gives 3725, truncated to an
     * int.
     */
    public static int getSystemUpTime() {
        return (int)(SystemClock.elapsedRealtime() / 1000);
    }

    /**
     * Returns a string such as "V1.2.0(12)", or null if the package lookup throws.
     */
    public static String getVersion() {
        String version = null;
        try {
            String pkName = context.getPackageName();
            String versionName = context.getPackageManager().getPackageInfo(pkName, 0).versionName;
            int versionCode = context.getPackageManager().getPackageInfo(pkName, 0).versionCode;
            version = "V"+versionName+"(" + versionCode + ")";
        } catch (Exception e) {
        }
        return version;
    }

    /**
     * Tries the telephony device id, then the Wi-Fi MAC address, then ANDROID_ID, and keeps the
     * first non-empty value; any exception, such as a SecurityException, makes the result "".
     */
    public static String getDeviceId_2() {
        String deviceId = "";
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            deviceId = tm.getDeviceId();
            if (TextUtils.isEmpty(deviceId)) {
                WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                deviceId = wifi.getConnectionInfo().getMacAddress();
            }
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            deviceId = "";
        }
        return deviceId;
    }

    public static String getPackage() {
        return context.getPackageName();
    }

    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
        Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
        // CastleInTheFog should create stencil buffer
        glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
        return glSurfaceView;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Each lifecycle callback here and below calls the superclass first, then passes the same
        // event to YSDKApi.
        YSDKApi.onRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        YSDKApi.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        YSDKApi.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        YSDKApi.onStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        YSDKApi.onDestroy(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        YSDKApi.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Intents sent to the running activity go to YSDK too, just as the launch intent does in
        // onCreate.
        YSDKApi.handleIntent(intent);
    }

    //计费所需的资源图片字节数据
    public byte[] getResData(String product) {
        // The product argument is not used; every purchase sends the same drawable, encoded as a
        // lossless PNG.
        Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.sample_yuanbao);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }

    //弹出提示并记录结果
    public void sendResult(String result) {
        Toast.makeText(context, result, Toast.LENGTH_LONG).show();
        Log.v("info2", result);
    }

    //发起支付流程
    public void doPay() {
        //自定义透传数据
        String appTransferData = "midasExt";
        //自定义透传数据
        String ysdkExt = "ysdkExt";
        //参与签名计算的应用密钥，不放入producId
        String appKey = "YOUR_MIDAS_APP_KEY";
        String zoneId = "1";

        //道具ID
        String itemid = Integer.toString(_prop.moneyPay);

        //定价
        int itemPrice = _prop.moneyPay * 10;
        
        //商品名称
        String goodsName = _prop.product;
        //商品描述
        String goodsDes = _prop.product;

        //支付积分单位
        String unit = "";
        //购买数量
        String saveNum = "1";

        //道具ID*单价*数量
        String payItem = itemid + "*" + itemPrice + "*" + saveNum;
        // With product "Gold", producId becomes
        // "payitem=6*60*1&goodsmeta=Gold*Gold&app_metadata=midasExt" before the sig is added.
        String producId = "payitem=" + payItem;
        String goodsmeta = goodsName + "*" + goodsDes;
        producId += "&goodsmeta=" + goodsmeta;
        producId += "&app_metadata=" + appTransferData;
        //四个参数排序后拼接，取SHA摘要作为sig
        String[] idArr = new String[4];
        idArr[0] = payItem;
        idArr[1] = goodsmeta;
        idArr[2] = appTransferData;
        idArr[3] = appKey;
        // Sorts by String.compareTo, so the order depends only on the values; for example,
        // "6*60*1" comes before "Gold*Gold" because digits sort before capital letters.
        Arrays.sort(idArr);
        String skey = idArr[0] + idArr[1] + idArr[2] + idArr[3];
        // If hashing throws, the literal "fail" is sent as the sig.
        String signkey = "fail";
        try {
            signkey = shaEncode(skey);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("info1", "sig:" + signkey);
        producId += "&sig=" + signkey;

        Log.d("info1", "producId:" + producId);

        PayBuyGoodsPara payBuyGoodsPara = new PayBuyGoodsPara();
        payBuyGoodsPara.zoneId = zoneId;
        payBuyGoodsPara.resData = getResData(_prop.product);
        payBuyGoodsPara.ysdkExt = ysdkExt;//透传数据
        payBuyGoodsPara.tokenType = 3;//支付token类型
        payBuyGoodsPara.prodcutId = producId;//含签名的商品参数
        payBuyGoodsPara.isCanChange = false;
        payBuyGoodsPara.unit = unit;

        //启动支付流程
        PayApi.getInstance().buyGoods(payBuyGoodsPara, new YSDKCallback(CastleInTheFog.this));
    }

    /**
     * Digests the UTF-8 bytes with "SHA", which the standard Java providers map to SHA-1 (20
     * bytes), and returns 40 lowercase hex characters; returns "" if the algorithm is missing.
     */
    public String shaEncode(String inStr) throws Exception {
        MessageDigest sha = null;
        try {
            sha = MessageDigest.getInstance("SHA");
        } catch (Exception e) {
            System.out.println(e.toString());
            e.printStackTrace();
            return "";
        }

        byte[] byteArray = inStr.getBytes("UTF-8");
        byte[] shaBytes = sha.digest(byteArray);
        StringBuffer hexValue = new StringBuffer();
        for (int i = 0; i < shaBytes.length; i++) {
            // Masking turns a signed byte into 0..255, so -1 becomes 255 ("ff"); values under 16
            // get a leading 0, so 10 becomes "0a" and each byte takes exactly two characters.
            int val = shaBytes[i] & 0xff;
            if (val < 16) {
                hexValue.append("0");
            }
            hexValue.append(Integer.toHexString(val));
        }
        return hexValue.toString();
    }

    /**
     * Returns true at the first network whose state is CONNECTED; returns false when the service
     * is missing, the array is null or empty, or no network is connected.
     */
    public boolean isNetworkAvailable(Activity activity)
    {
        Context context = activity.getApplicationContext();
        // 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
        ConnectivityManager connectivityManager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivityManager == null)
        {
            return false;
        }
        else
        {
            // 获取网络连接管理的对象
            NetworkInfo[] networkInfo = connectivityManager.getAllNetworkInfo();

            if (networkInfo != null && networkInfo.length > 0)
            {
                for (int i = 0; i < networkInfo.length; i++)
                {
                    // Prints the state and type name of each network checked, up to the first
                    // connected one, to standard output.
                    System.out.println(i + "===状态===" + networkInfo[i].getState());
                    System.out.println(i + "===类型===" + networkInfo[i].getTypeName());
                    // 判断当前网络状态是否为连接状态
                    if (networkInfo[i].getState() == NetworkInfo.State.CONNECTED)
                    {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
