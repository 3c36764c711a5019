// Stand-in for the game-centre SDK, a sign-in and billing service that no registry serves:
// it signs every player in, answers each order unpaid and confirms each exit.
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.util.ArrayList;
import java.util.UUID;

/**
 * Unlike the real SDK, no service is reached and no screen is shown: every listener is called back
 * at once, on the calling thread, with fixed values.
 */
public class MiCommplatform {
    private static final String TAG = "MiCommplatform";
    private static MiCommplatform instance;

    private final String uid = String.valueOf(System.currentTimeMillis());

    public static void Init(Context context, MiAppInfo appInfo, OnInitProcessListener listener) {
        instance = new MiCommplatform();
        Log.d(TAG, "Init " + appInfo);
        listener.finishInitProcess(new ArrayList<String>(), 0);
        listener.onMiSplashEnd();
    }

    public static MiCommplatform getInstance() {
        return instance;
    }

    public void onMainActivityCreate(Activity activity) {
        Log.d(TAG, "onMainActivityCreate " + activity.getLocalClassName());
    }

    public void onMainActivityDestory(Activity activity) {
        Log.d(TAG, "onMainActivityDestory " + activity.getLocalClassName());
    }

    public void miLogin(Activity activity, OnLoginProcessListener listener) {
        listener.finishLoginProcess(0, new MiAccountInfo(uid, UUID.randomUUID().toString()));
    }

    public void miUniPay(Activity activity, MiBuyInfo buyInfo, OnPayProcessListener listener) {
        Log.d(TAG, "miUniPay " + buyInfo);
        listener.finishPayProcess(-18003);
    }

    public void miAppExit(Activity activity, OnExitListner listener) {
        listener.onExit(10001);
    }

    public void submitRoleData(Activity activity, RoleData data) {
        Log.d(TAG, "submitRoleData " + data);
    }
}
