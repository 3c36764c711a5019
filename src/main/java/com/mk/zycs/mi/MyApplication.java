/*
 * Initializes the Mi game-center SDK once per process at application start, with an app id and key
 * set on a MiAppInfo kept in a static field, so it is ready before MainActivity calls
 * MiCommplatform; the init and splash-end callbacks only log or do nothing.
 */
package com.mk.zycs.mi;

import android.app.Application;
import android.util.Log;

import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnInitProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;

import java.util.List;

public class MyApplication extends Application{
    public static MiAppInfo appInfo;

    public void onCreate(){
        super.onCreate();
        Log.d(MainActivity.TAG, "onCreate MyApplication");
        appInfo = new MiAppInfo();
        // MI_APP_ID应用的AppId，获取方式参见简介中获取应用信息
        // MI_APP_ID要转化为String类型
        appInfo.setAppId("YOUR_MI_APP_ID");
        // MI_APPKEY要转化为String类型
        appInfo.setAppKey("YOUR_MI_APP_KEY");
        MiCommplatform.Init(this, appInfo, new OnInitProcessListener(){
            public void finishInitProcess(List<String> arg0, int arg1){
                Log.d(MainActivity.TAG, "application onCreate success");
            };

            public void onMiSplashEnd(){};
        });
}
}
