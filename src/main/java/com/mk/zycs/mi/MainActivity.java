/*
 * Hosts an H5 game in a full-screen WebView and bridges it to the Mi game-center SDK. onCreate
 * takes a wake lock if the stored screen-on flag is set. After the phone-state permission check it
 * runs initWebViewLoadUrl, which reads device IMEIs, builds the WebView and loads the game URL.
 * Page script calls the object exposed as "X5App": login requests go through mainHandler to the
 * SDK, and a successful login is posted back to the main thread and handed to the page's
 * xiaomiCallbackData function. Pay and role-report calls turn JSON strings into SDK objects, and
 * focus, resume and system-UI changes reapply the immersive or notch layout.
 */
package com.mk.zycs.mi;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnExitListner;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.RoleData;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {
    /**
     * Shared log tag, also used by MyApplication and the JavaScript bridge.
     */
    public static String TAG = "h5gamecnApp_TAG";
    /**
     * Base address to which LoadDefaultUrl appends its argument; initWebViewLoadUrl passes "", so
     * the start page is this address unchanged.
     */
    private static final String DEFAULT_URL = "https://pass.studio.example/pass4/master/pass/20022/index";

    /**
     * Comma-joined device ids filled by getPhoneImei before the WebView is built; stays "" without
     * the permission, and is sent to the page inside the login callback data.
     */
    public String temp_gamecn_device_imei = "";
    /**
     * Built in onCreate on the main thread, so handleMessage runs there even when messages come
     * from bridge or SDK callback threads; what 5 starts login and what 1000 carries login JSON to
     * the page.
     */
    Handler mainHandler;
    private ProgressBar myProgressBar;

    /**
     * Only this one permission is checked and requested; every check reads index 0.
     */
    private String[] permissions = {Manifest.permission.READ_PHONE_STATE};
    /**
     * Set from the SDK session after a successful login; quitApp exits at once while it is empty
     * and goes through the SDK exit flow once it is set.
     */
    private String appSession;

    public WebView webview;
    /**
     * Assigned inside _getScreenOn, and _setScreenOn writes through it, so _getScreenOn has to run
     * first, as onCreate does.
     */
    public SharedPreferences gsp;

    /**
     * Full wake lock created in onCreate and set non-reference-counted, so one release undoes any
     * number of acquires.
     */
    public PowerManager.WakeLock powerlock;    //电源锁

    /**
     * Y of the last touch-down on the WebView; the layout listener compares it with the keyboard
     * height to decide how far to scroll.
     */
    private int touchPosition;
    /**
     * Display height read once in onCreate and used as the bottom reference for keyboard height.
     */
    private int mScreenHeight;

    /**
     * Immersive sticky flags used from API 19: hide status and navigation bars and lay content out
     * beneath them.
     */
    final int uiFlag19 = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

    /**
     * Fallback for API 14 to 18, which can only hide the navigation bar this way.
     */
    private final int uiFlag14 = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

    /**
     * Posts the load onto the WebView's message queue so it runs on the UI thread whoever calls
     * it; the catch covers only posting, not the page load. webview is null until initX5WebView
     * has run, so this must come after it.
     */
    public void LoadDefaultUrl(final String str){
           Log.d(TAG,"==开始加载url==");
            try{
                webview.post(new Runnable(){
                    public void run(){
                        webview.loadUrl(DEFAULT_URL+str);
                    }
                });
            }catch(Exception e){
                Toast.makeText(MainActivity.this, e.getMessage() , Toast.LENGTH_LONG).show();
            }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG,"==onCreate==");
        PowerManager pm = (PowerManager)getSystemService(POWER_SERVICE);
        powerlock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "WakeLock:");
        powerlock.setReferenceCounted(false);
        // The flag defaults to true, so on first launch the screen is kept on; once the page has
        // stored false, no lock is taken here.
        if(_getScreenOn()){
            _setScreenOn(true);
        }

        mainHandler = new Handler(){
            public void handleMessage(android.os.Message msg) {
                // Any other what value only shows a toast with its number.
                switch (msg.what) {
                    case 1000://登陆成功
                        Log.d(TAG, "handleMessage 1000: " + msg.obj.toString());
                        // msg.obj is the JSONObject of uid, session and device ids built in
                        // xiaomiLogin.
                        passUrlLogin(msg.obj);
                        break;
                    case 5:
                        xiaomiLogin();break;
                    default:Toast.makeText(MainActivity.this, "未知消息："+msg.what, Toast.LENGTH_LONG).show();
                }
            };
        };
        // Paired with onMainActivityDestory in onDestroy.
        MiCommplatform.getInstance().onMainActivityCreate(this);
        // The layout must be set before initX5WebView looks up activity_main and myProgressBar.
        setContentView(R.layout.activity_main);

        WindowManager wm = (WindowManager) (this.getApplicationContext().getSystemService(Context.WINDOW_SERVICE));
        mScreenHeight = wm.getDefaultDisplay().getHeight();
        // 6.0则需要动态申请权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Log.d(TAG, "高版本检查权限");
            // With the permission already granted the WebView starts now; otherwise startup waits
            // for onRequestPermissionsResult.
            if (ContextCompat.checkSelfPermission(MainActivity.this, permissions[0]) != PackageManager.PERMISSION_GRANTED) {
                Log.d(TAG, "没有权限请求添加权限");
                startRequestPermission();
            } else {
                Log.d(TAG, "有权限，开始初始化");
                initWebViewLoadUrl();
            }
        } else {
            Log.d(TAG, "低版本直接初始化");
            initWebViewLoadUrl();
        }
    }
    // 开始提交请求权限
    private void startRequestPermission() {
        // Request code 100 is the one onRequestPermissionsResult matches.
        ActivityCompat.requestPermissions(this, permissions, 100);
    }

    // 用户权限 申请 的回调方法
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 100) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Startup continues whether the user grants or denies, as long as a result
                // arrived; on denial the IMEI readers simply return "". With an empty result array
                // nothing is initialized.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d(TAG, "onRequestPermissionsResult: succ");
                    initWebViewLoadUrl();
                } else if (grantResults.length > 0) {
                    initWebViewLoadUrl();
                }
            }
        }
    }
    /**
     * Chooses a reader by API level: below 23 a single getDeviceId, 23 to 25 getDeviceId per slot,
     * 26 and up getImei per slot; the result goes into temp_gamecn_device_imei.
     */
    public void getPhoneImei(){
        Log.d(TAG,"getPhoneImei: Build.VERSION.SDK_INT:"+Build.VERSION.SDK_INT);
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
            temp_gamecn_device_imei=getPhoneImei_low();
        }else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT <Build.VERSION_CODES.O){
            temp_gamecn_device_imei=getPhoneImei_middle();
        }else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ){
            temp_gamecn_device_imei=getPhoneImei_hight();
        }
    }
    public String getPhoneImei_low(){
        // Each reader rechecks the permission and returns "" instead of querying TelephonyManager
        // without it.
        if (ActivityCompat.checkSelfPermission(MainActivity.this, permissions[0]) != PackageManager.PERMISSION_GRANTED) {
            Log.d(TAG, "==getPhoneImei_low: 没有权限==");
            return "";
        }
        TelephonyManager telephonyManager = (TelephonyManager) MainActivity.this.getSystemService(Context.TELEPHONY_SERVICE);
        String imei =telephonyManager.getDeviceId();
        Log.d(TAG, "getPhoneImei_low: imei:"+imei);
        return imei;
    }

    @TargetApi(Build.VERSION_CODES.M)
    public String getPhoneImei_middle(){
        if (ActivityCompat.checkSelfPermission(MainActivity.this, permissions[0]) != PackageManager.PERMISSION_GRANTED) {
            Log.d(TAG, "==getPhoneImei_middle: 没有权限==");
            return "";
        }
        String imei = "";
        TelephonyManager telephonyManager = (TelephonyManager) MainActivity.this.getSystemService(Context.TELEPHONY_SERVICE);
        // Joins one id per SIM slot with commas and no trailing comma, e.g. two slots give "A,B";
        // string concatenation turns a null id into the text "null".
        for (int i = 0; i < telephonyManager.getPhoneCount(); i++) {
            imei += telephonyManager.getDeviceId(i);

            if (i < telephonyManager.getPhoneCount() - 1) {
                imei += ",";
            }
        }
        Log.d(TAG, "getPhoneImei_middle: imei:"+imei);
        return imei;
    }

    @TargetApi(Build.VERSION_CODES.O)
    public String getPhoneImei_hight() {
        if (ActivityCompat.checkSelfPermission(MainActivity.this, permissions[0]) != PackageManager.PERMISSION_GRANTED) {
            Log.d(TAG, "==getPhoneImei_hight: 没有权限==");
            return "";
        }
        TelephonyManager tm = (TelephonyManager) MainActivity.this.getSystemService(Context.TELEPHONY_SERVICE);
        // for SDK 26(版本8.0)以上可以使用
            String imei = "";
            // Same joining as the middle reader, but with getImei per slot.
            for (int i = 0; i < tm.getPhoneCount(); i++) {
                imei += tm.getImei(i);
                if (i < tm.getPhoneCount() - 1) {
                    imei += ",";
                }
            }
            Log.d(TAG, "getPhoneImei_hight: imei:"+imei);
        return imei;
    }
    private void initWebViewLoadUrl(){
        // Device ids are read before the WebView exists so they are ready when a login callback
        // includes them; the WebView must be built before LoadDefaultUrl posts to it.
        getPhoneImei();
        Log.d(TAG,"==initWebViewLoadUrl: webview初始化开始==");
        initX5WebView();
        Log.d(TAG,"==initWebViewLoadUrl: webview初始化结束==");
        LoadDefaultUrl("");
    }
    public Boolean _getScreenOn() {
        // Also (re)assigns gsp, which _setScreenOn relies on; an unset flag reads as true.
        gsp = MainActivity.this.getSharedPreferences("screenOn", MainActivity.this.MODE_PRIVATE);
        return gsp.getBoolean("ifOn", true);
    }

    public void _setScreenOn(Boolean bl) {
        // commit writes synchronously before the lock changes; with the lock not
        // reference-counted, repeated true calls need only one false to release.
        SharedPreferences.Editor ed = gsp.edit();
        ed.putBoolean("ifOn", bl);
        ed.commit();
        if (bl) {
            powerlock.acquire();
        } else {
            powerlock.release();
        }
    }
    @SuppressLint("SetJavaScriptEnabled")
    private void initX5WebView(){
        // Built in code and inserted at child index 0 of the root RelativeLayout, so it is drawn
        // beneath the layout's other views such as the progress bar and welcome overlay.
        webview=new WebView(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT,
                1.0f);

        webview.setLayoutParams(params);
        Log.d(TAG,"initX5WebView webview: "+webview);
        RelativeLayout lo = findViewById(R.id.activity_main);
        Log.d(TAG,"initX5WebView lo"+lo);
        lo.addView(webview, 0);

        WebSettings settings = webview.getSettings();
        // No HTTP cache is used, while DOM storage and an 8 MB application cache in the app cache
        // directory are enabled.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setDomStorageEnabled(true);
        settings.setAppCacheMaxSize(1024 * 1024 * 8);
        String appCachePath = getApplicationContext().getCacheDir().getAbsolutePath();
        settings.setAppCachePath(appCachePath);
        settings.setAllowFileAccess(true);
        settings.setAppCacheEnabled(true);
        // JavaScript is required for the page and for the X5App bridge added at the end.
        settings.setJavaScriptEnabled(true);
        // 设置允许JS弹窗
        settings.setJavaScriptCanOpenWindowsAutomatically(true);

        mediaPlaybackRequiresUserGesture(settings);
        setMyViewContentDebug(webview);
        webview.setWebViewClient(new WebViewClient(){
            // http and https return false so the WebView loads them itself; a weixin pay link is
            // handed to another app through ACTION_VIEW; javascript and file links are swallowed;
            // any other scheme is loaded in this WebView by loadUrl.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //当你想处理什么类型的URL时，重写这个方法。必要时加载URL，返回 "true"，否则返回“false”。您也可以选择处理这件事（可能是给定的url用另一个URL加载更合适？）在一个单独的线程中，并提供一个加载，返回 "true" 。默认的返回 "false"。
                if (!url.startsWith("http:") && !url.startsWith("https:")){
                    if (url.startsWith("weixin://wap/pay?")){
                        Log.d(TAG, "==shouldOverrideUrlLoading: 2222==");
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                        return true;
                    }else{
                        Log.d(TAG, "==shouldOverrideUrlLoading: 3333==");
                        String scheme = Uri.parse(url).getScheme();
                        if ("javascript".equalsIgnoreCase(scheme) || "file".equalsIgnoreCase(scheme)) {
                            return true;
                        }
                        view.loadUrl(url);
                        return true;
                    }
                }else{
                    Log.d(TAG, "==shouldOverrideUrlLoading: 1111==");
                    return false;
                }
            }
        });

        myProgressBar = findViewById(R.id.myProgressBar);
        webview.setWebChromeClient(new WebChromeClient(){
            public void onProgressChanged(WebView view, int newProgress) {
                // Hidden when a load reaches 100 and shown again as soon as a later load reports
                // less.
                if (newProgress == 100) {
                    myProgressBar.setVisibility(View.INVISIBLE);
                } else {
                    if (View.INVISIBLE == myProgressBar.getVisibility()) {
                        myProgressBar.setVisibility(View.VISIBLE);
                    }
                    myProgressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        });

        //url下载
        webview.setDownloadListener(new DownloadListener() {
            // Downloads are not saved by the WebView; the URL is handed to whichever app handles
            // ACTION_VIEW for it.
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });

        webview.setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only records touch-down Y; returning false leaves the event for the WebView's
                // own handling.
                if(event.getAction() == MotionEvent.ACTION_DOWN){
                    touchPosition = (int) event.getY();
                }
                return false;
            }
        });
        // The root layout is the view scrolled when the keyboard would cover the touched spot.
        addLayoutListener(findViewById(R.id.activity_main));
        //添加X5对象
        JavaScriptInterface jsi = new JavaScriptInterface(this);
        // Page script reaches the bridge as window.X5App.
        webview.addJavascriptInterface(jsi, "X5App");
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setMyViewContentDebug(WebView webview) {
        // Static switch, so it enables remote debugging for every WebView in the process.
        WebView.setWebContentsDebuggingEnabled(true);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void mediaPlaybackRequiresUserGesture(WebSettings settings) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Lets the page start audio and video without a tap.
            settings.setMediaPlaybackRequiresUserGesture(false);
        }
    }
    public void addLayoutListener(final View main) {
        main.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        Rect rc = new Rect();
                        getWindow().getDecorView().getWindowVisibleDisplayFrame(rc);
                        int screenBottom = rc.bottom;
                        // Example: screen 1920, visible bottom 1200 gives keyboard 720; a touch at
                        // 1500 leaves 420 below it, which is under 720, so the root scrolls by 720
                        // - 420 + 115 = 415; a touch at 800 leaves 1120, so scrolling resets to 0,
                        // as it also does once the keyboard closes.
                        int inputMethodHeight = mScreenHeight - screenBottom;
                        int scrollHeight = mScreenHeight - touchPosition;
                        if (scrollHeight < inputMethodHeight) {
                            main.scrollTo(0,inputMethodHeight - scrollHeight + 115);
                        } else {
                            main.scrollTo(0,0);
                        }
                    }
                });
    }
    public void quitApp(){
        Log.d(TAG, "==quitApp==:"+appSession);
        // Without an SDK session the activity finishes and the process exits at once; otherwise
        // the SDK exit flow runs and only code 10001 exits, any other code keeps the app running.
        // The back button also lands here.
        if(TextUtils.isEmpty(appSession)){
            Log.d(TAG, "quitApp emptySession");
            finish();
            System.exit(0);
        }else{
            Log.d(TAG, "quitApp appSession:"+appSession);
            MiCommplatform.getInstance().miAppExit(this, new OnExitListner() {
                public void onExit(int code) {
                    Log.d(TAG, "onExit: "+code);
                    if (code == 10001) {
                        finish();
                        System.exit(0);
                    }
                }
            });
        }
    }
    public String getOnlyId(){
        // Reads ANDROID_ID; an empty value or the one compared value below is replaced by
        // UUID.nameUUIDFromBytes of its UTF-8 bytes, a name-based type 3 UUID, while a null id is
        // returned unchanged.
        String onlyId = Settings.Secure.getString(getContentResolver(), "android_id");
        if ("".equals(onlyId) || "9774d56d682e549c".equals(onlyId)) {
            try {
                onlyId = UUID.nameUUIDFromBytes(onlyId.getBytes("utf8")).toString();
            } catch (UnsupportedEncodingException e) {
                Toast.makeText(MainActivity.this, "异常：" + e.getMessage(), Toast.LENGTH_LONG).show();
                throw new RuntimeException(e);
            }
        }
        return onlyId;
    }
    public class JavaScriptInterface {
        Context mContext;
        /** Instantiate the interface and set the context */
        JavaScriptInterface(Context c) {
            mContext = c;
        }
        @JavascriptInterface
        public String getOnlyId(){
           return  MainActivity.this.getOnlyId();
        }
        @JavascriptInterface
        public void quit(){
            quitApp();
        }
        @JavascriptInterface
        public boolean getScreenOn() {
            return _getScreenOn();
        }

        @JavascriptInterface
        public void setScreenOn(boolean bl) {
            _setScreenOn(bl);
        }
        @JavascriptInterface
        public void logIn() {
            // Message 5 makes mainHandler run xiaomiLogin on the main thread.
            Log.d(MainActivity.TAG, "==logIn: 小米开始登录==");
            // 弹出登录界面进行登陆
            mainHandler.sendEmptyMessage(5);
        }

        @JavascriptInterface
        public void logOut() {

        }
        @JavascriptInterface
        public void createRole(String createRoleStr) {
            try {
                new JSONObject(createRoleStr);

            }catch(Exception e){
                Toast.makeText(MainActivity.this, "异常：" + e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
        @JavascriptInterface
        public void loginRole(String loginRoleStr) {
            try {
                new JSONObject(loginRoleStr);
            }catch(Exception e){
                Toast.makeText(MainActivity.this, "异常：" + e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
        @JavascriptInterface
        public void pay(String paramStr) {
            try {
                JSONObject jo = new JSONObject(paramStr);
                xiaomiPay(jo);
            }catch(Exception e){
                Toast.makeText(MainActivity.this, "异常：" + e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
        @JavascriptInterface
        public void appReportData(String roleDataStr) {
            // Parses the page's role JSON and passes it to xiaomiReportData.
            Log.d(MainActivity.TAG, "appReportData: "+roleDataStr);
            JSONObject roleData = null;
            try {
                roleData = new JSONObject(roleDataStr);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            xiaomiReportData(roleData);
        }
    }
    public void doAdapter(){
        // 方案：对同时兼有刘海屏和高版本的多种sdk机型进行分开兼容兼容处理。
        if (this.hasNotchInHuawei(this)
                || this.hasNotchInOppo(this)
                || this.hasNotchInVivo(this)) {
            this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            // 低版本sdk直接采用最保险的写法
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                this.getWindow().getDecorView().setSystemUiVisibility(uiFlag19);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                this.getWindow().getDecorView().setSystemUiVisibility(uiFlag14);
            }
        }
    }

    //判断是否是华为刘海屏手机
    public static boolean hasNotchInHuawei(Context context){
        boolean ret = false;
        try {
            ClassLoader cl = context.getClassLoader();
            // Loads a vendor class by name; on devices without it the exception is caught and the
            // result stays false.
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            if (get!=null){
                ret = (boolean)get.invoke(HwNotchSizeUtil);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    //判断是否是oppo刘海屏手机
    public static boolean hasNotchInOppo(Context context){
        // Checks a system feature by name through PackageManager.
        return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    //判断是否是vivo刘海屏手机
    public static boolean hasNotchInVivo(Context context){
        boolean ret = false;
        try {
            ClassLoader cl = context.getClassLoader();
            // Finds isFeatureSupport by name among the declared methods and calls it statically
            // with a fixed mask; a missing class or method leaves the result false.
            Class FtFeature = cl.loadClass("android.util.FtFeature");
            Method[] getM = FtFeature.getDeclaredMethods();
            if (getM!=null){
                for (int i = 0; i< getM.length; i++){
                    Method n = getM[i];
                    if (n!=null && n.getName().equalsIgnoreCase("isFeatureSupport")){
                        ret  = ((Boolean)n.invoke(FtFeature, 0x00000020)).booleanValue();
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }
    public void onWindowFocusChanged(boolean hasFocus){
        super.onWindowFocusChanged(hasFocus);
        // The layout is reapplied each time the window regains focus.
        if (hasFocus==true){
            doAdapter();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // 由于不用厂商的SystemUI差异都很大，有的修改状态栏透明后依然会有一条高度为0的小黑条，
        // 因此此处要对导航栏的显示状态再做一次校正工作。
        doAdapter();
        // Every system-UI visibility change calls doAdapter again, so bars the system shows are
        // hidden again.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override public void onSystemUiVisibilityChange(int visibility) {
                doAdapter();
            }
        });
    }

    @Override
    public void onBackPressed() {
        quitApp();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The lock is not reference-counted, so one release frees it however many times it was
        // acquired.
        powerlock.release();
        MiCommplatform.getInstance().onMainActivityDestory(this);
    }

    private void passUrlLogin(Object callbackData){
        // Hides the welcome overlay, then calls the page's xiaomiCallbackData with the JSON
        // inlined as an object literal, e.g.
        // xiaomiCallbackData({"uid":"1","session":"s","temp_gamecn_device_imei":""}); mainHandler
        // ensures this runs on the main thread.
        Log.d(TAG, "passLogin: "+callbackData.toString());
        View linlayout=findViewById(R.id.welcom);
        linlayout.setVisibility(View.INVISIBLE);
        webview.loadUrl("javascript:xiaomiCallbackData("+callbackData.toString()+")");
    }

    private void xiaomiLogin(){
        Log.d(TAG, "==xiaomiLogin: 小米正在登录==");
        MiCommplatform.getInstance().miLogin(this, new OnLoginProcessListener(){
            @Override
            public void finishLoginProcess(int code, MiAccountInfo accountInfo) {
                // Only code 0 continues the login; other codes are just logged.
                switch (code) {
                    case 0:
                        String uid = accountInfo.getUid();// 获取Uid
                        String sessionId = accountInfo.getSessionId();// 获取Session
                        // Storing the session switches quitApp to the SDK exit flow.
                        appSession = accountInfo.getSessionId();
                        Log.d(TAG, "finishLoginProcess 小米登录成功：" + uid);
                        Message msg = new Message();
                        msg.what = 1000;
                        // 获取了uid和sessionId就可以进行接下来的登陆游戏逻辑。
                        JSONObject combinePassLoaingData = null;
                        try {
                            combinePassLoaingData = new JSONObject("{}");
                            combinePassLoaingData.put("uid",uid);
                            combinePassLoaingData.put("session",sessionId);
                            //小米登陆这个可以都加，get失败并不影响
                            combinePassLoaingData.put("temp_gamecn_device_imei",temp_gamecn_device_imei);
                            // Sent through mainHandler so passUrlLogin touches views and the
                            // WebView on the main thread; a JSONException here means no message is
                            // sent.
                            msg.obj = combinePassLoaingData;
                            mainHandler.sendMessage(msg);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;

                    case -102:
                        Log.d(TAG, "finishLoginProcess 小米登录失败");
                        break;
                    case -18006:
                        Log.d(TAG, "finishLoginProcess 小米登录ing");
                        break;
                    case -12:
                        Log.d(TAG, "finishLoginProcess 小米取消登录");
                        break;
                    default:
                        Log.d(TAG, "finishLoginProcess 小米登录失败default");
                        break;
                }
            }
        });
    }

    private void xiaomiPay(JSONObject quickpayRequest){
        Log.d(TAG, "xiaomiPay: "+quickpayRequest.toString());
        MiBuyInfo miBuyInfo = new MiBuyInfo();

        Bundle bundle = new Bundle();
        try {
            // Field mapping: level goes to lv, ext to serverName, amount is read as an integer. A
            // missing or mistyped key throws at its getter, the catch only logs, so later fields
            // stay unset and the purchase is still submitted.
            miBuyInfo.setCpOrderId(quickpayRequest.getString("cpOrderId"));
            miBuyInfo.setCpUserInfo(quickpayRequest.getString("cpUserInfo"));
            miBuyInfo.setAmount(quickpayRequest.getInt("amount"));
            bundle.putString("balance","");
            bundle.putString("vip","");
            bundle.putString("lv",quickpayRequest.getString("level"));
            bundle.putString("partyName","");
            bundle.putString("roleName","");
            bundle.putString("roleId",quickpayRequest.getString("roleId"));
            bundle.putString("serverName",quickpayRequest.getString("ext"));
        } catch (JSONException e) {
            e.printStackTrace();

        }
        miBuyInfo.setExtraInfo(bundle);
        // Result codes are only logged; nothing is passed back to the page.
        MiCommplatform.getInstance().miUniPay(this, miBuyInfo,new OnPayProcessListener() {
            @Override
            public void finishPayProcess(int code) {
                switch (code) {
                    case 0:
                        Log.d(TAG, "finishPayProcess 购买成功！");
                        break;
                    case -18006:
                        Log.d(TAG, "finishPayProcess 操作正在进行中！");
                        break;

                    case -18004:
                        Log.d(TAG, "finishPayProcess 取消购买！");
                        break;
                    case -18003:
                        Log.d(TAG, "finishPayProcess 购买失败！");
                        break;
                    default:
                        break;
                }
            }
        });

    }

    public void xiaomiReportData(JSONObject roleData){
        RoleData data=new RoleData();

        try {
            // server fills both server and zone id, serverName both names; any missing key throws
            // before submitRoleData, so nothing is reported.
            data.setLevel(roleData.getString("level"));
            data.setRoleId(roleData.getString("roleId"));
            data.setRoleName(roleData.getString("roleName"));
            data.setServerId(roleData.getString("server"));
            data.setServerName(roleData.getString("serverName"));
            data.setZoneId(roleData.getString("server"));
            data.setZoneName(roleData.getString("serverName"));
            MiCommplatform.getInstance().submitRoleData(this, data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
