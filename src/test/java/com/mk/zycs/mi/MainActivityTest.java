package com.mk.zycs.mi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The page each test expects the WebView to load first, whether the permission was granted at
     * start, granted at the prompt or denied.
     */
    private static final String DEFAULT_URL = "https://pass.studio.example/pass4/master/pass/20022/index";
    /**
     * Kept so that closeTellsSdk can move the same activity through pause, stop and destroy after
     * setup.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    /**
     * Grants READ_PHONE_STATE before setup when asked to, so the activity finds it already held in
     * onCreate, makes no request and loads at once; otherwise it asks with request code 100.
     */
    private MainActivity start(boolean granted) {
        if (granted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        }
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return activity = controller.get();
    }

    private void answerPrompt(int result) {
        // Code 100 matches the request that mainScreenHoldsLockTellsSdkAndAsksPermission sees the
        // activity make.
        activity.onRequestPermissionsResult(100, new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{result});
        // Runs the work queued on the main looper, so that whatever the answer leads to is done
        // before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private MainActivity.JavaScriptInterface page() {
        // Is null until the activity has a WebView; callers start with a granted permission first.
        return (MainActivity.JavaScriptInterface) shadowOf(activity.webview).getJavascriptInterface("X5App");
    }

    /**
     * Gathers only the message texts that Robolectric's log shadow recorded under the tag, in
     * order, so tests can check for one whole line with contains.
     */
    private static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    private static boolean lockHeld() {
        // Reads the most recently created wake lock, so this checks the activity's lock only if
        // nothing else made one later.
        return ShadowPowerManager.getLatestWakeLock().isHeld();
    }

    /** Runs what must end in System.exit(0), and stops it there. */
    private static void assertExits(Runnable run) {
        // checkPermission allows everything, so only exit is refused; installing the manager
        // without it would block other calls the run makes.
        System.setSecurityManager(new SecurityManager() {
            public void checkPermission(Permission perm) {
            }

            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            run.run();
            // fail throws an AssertionError, which the SecurityException catch below does not
            // swallow, so a run that never exits fails the test.
            fail("no System.exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // Removed even when the assertion fails, so later tests can call System.exit-checked
            // code normally.
            System.setSecurityManager(null);
        }
    }

    @Test
    public void sdkInitGetsAppInfo() {
        assertTrue(logs("MiCommplatform").contains("Init appId=YOUR_MI_APP_ID appKey=YOUR_MI_APP_KEY"));
        assertTrue(logs(MainActivity.TAG).contains("application onCreate success"));
    }

    @Test
    public void mainScreenHoldsLockTellsSdkAndAsksPermission() {
        start(false);
        assertTrue(lockHeld());
        assertTrue(logs("MiCommplatform").contains("onMainActivityCreate MainActivity"));
        assertEquals(R.id.activity_main, shadowOf(activity).getContentView().getId());
        assertEquals(100, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(Manifest.permission.READ_PHONE_STATE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // No WebView is made while the permission prompt is open.
        assertNull(activity.webview);
    }

    @Test
    public void mainScreenWithPermissionAndScreenOffLoadsAtOnceWithoutLock() {
        // Committed before start, so onCreate reads false and never acquires the lock.
        RuntimeEnvironment.getApplication().getSharedPreferences("screenOn", Context.MODE_PRIVATE)
                .edit().putBoolean("ifOn", false).commit();
        start(true);
        assertFalse(lockHeld());
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertEquals(DEFAULT_URL, shadowOf(activity.webview).getLastLoadedUrl());
    }

    /**
     * Runs two activities in one test: first a denial, which leaves the IMEI as the empty string,
     * then a grant.
     */
    @Test
    public void permissionAnswer() {
        start(false);
        answerPrompt(PackageManager.PERMISSION_DENIED);
        assertEquals("", activity.temp_gamecn_device_imei);
        assertEquals(DEFAULT_URL, shadowOf(activity.webview).getLastLoadedUrl());

        start(false);
        // Grants on the shadow before answering, as the system has by the time it reports a grant,
        // so the activity's later read of the phone state is allowed.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        answerPrompt(PackageManager.PERMISSION_GRANTED);
        assertEquals(DEFAULT_URL, shadowOf(activity.webview).getLastLoadedUrl());
    }

    @Test
    public void webViewReadsImeiAndLoadsPageWithX5App() {
        TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.TELEPHONY_SERVICE);
        // Set on slot 0 before start, so the activity reads it during setup; the check below shows
        // the value reaches the field unchanged.
        shadowOf(tm).setImei(0, "861234567890123");
        start(true);
        assertEquals("861234567890123", activity.temp_gamecn_device_imei);
        // The WebView is added as the first child of the activity_main layout.
        assertSame(activity.webview, ((ViewGroup) activity.findViewById(R.id.activity_main)).getChildAt(0));
        assertTrue(activity.webview.getSettings().getJavaScriptEnabled());
        assertNotNull(page());
        assertEquals(DEFAULT_URL, shadowOf(activity.webview).getLastLoadedUrl());
    }

    @Test
    public void links() {
        start(true);
        WebView web = activity.webview;
        WebViewClient client = shadowOf(web).getWebViewClient();
        // false leaves these links to the WebView itself.
        assertFalse(client.shouldOverrideUrlLoading(web, "http://example.org/"));
        assertFalse(client.shouldOverrideUrlLoading(web, "https://example.org/"));

        // true with an ACTION_VIEW intent: the pay link is handed to another app.
        assertTrue(client.shouldOverrideUrlLoading(web, "weixin://wap/pay?x=1"));
        Intent pay = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, pay.getAction());
        assertEquals("weixin://wap/pay?x=1", pay.getDataString());

        assertTrue(client.shouldOverrideUrlLoading(web, "javascript:alert(1)"));
        assertTrue(client.shouldOverrideUrlLoading(web, "file:///sdcard/a.html"));
        // javascript: and file: links are consumed with nothing loaded or started, so the last URL
        // is still the first page.
        assertEquals(DEFAULT_URL, shadowOf(web).getLastLoadedUrl());
        assertNull(shadowOf(activity).getNextStartedActivity());

        assertTrue(client.shouldOverrideUrlLoading(web, "market://details?id=a"));
        // A market link is also consumed, yet the activity loads it into the same WebView.
        assertEquals("market://details?id=a", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void loadProgress() {
        start(true);
        ProgressBar bar = activity.findViewById(R.id.myProgressBar);
        shadowOf(activity.webview).getWebChromeClient().onProgressChanged(activity.webview, 100);
        // At 100 the bar is hidden as INVISIBLE, not GONE; below 100 it shows again with the given
        // value, here 40.
        assertEquals(View.INVISIBLE, bar.getVisibility());
        shadowOf(activity.webview).getWebChromeClient().onProgressChanged(activity.webview, 40);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(40, bar.getProgress());
    }

    @Test
    public void downloadOpensUrl() {
        start(true);
        shadowOf(activity.webview).getDownloadListener()
                .onDownloadStart("https://example.org/a.apk", "", "", "application/vnd.android.package-archive", 1);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://example.org/a.apk", intent.getDataString());
    }

    @Test
    public void keyboardScrollsTouchedPointClear() {
        start(true);
        View main = activity.findViewById(R.id.activity_main);
        ShadowDisplay display = shadowOf(ShadowDisplay.getDefaultDisplay());
        int screenHeight = ShadowDisplay.getDefaultDisplay().getHeight();
        // Touches 50 pixels above the bottom of the screen, so the activity has a point to keep
        // visible when the keyboard opens.
        activity.webview.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, screenHeight - 50, 0));

        // Shrinking the display imitates the keyboard; the layout pass below makes the activity
        // compare the sizes.
        display.setHeight(screenHeight - 200); // a keyboard 200 high
        main.getViewTreeObserver().dispatchOnGlobalLayout();
        // Expected scroll is keyboard height minus the touch's distance from the bottom, plus 115:
        // 200 - 50 + 115 = 265.
        assertEquals(200 - 50 + 115, main.getScrollY());

        display.setHeight(screenHeight);
        main.getViewTreeObserver().dispatchOnGlobalLayout();
        // Once the display is full height again, the scroll returns to 0.
        assertEquals(0, main.getScrollY());
    }

    @Test
    public void fullScreen() {
        start(true);
        View decor = activity.getWindow().getDecorView();
        // The listener below puts the same flags back after the system clears them, as when bars
        // are shown.
        assertEquals(activity.uiFlag19, decor.getSystemUiVisibility());
        decor.setSystemUiVisibility(0);
        shadowOf(decor).getOnSystemUiVisibilityChangeListener().onSystemUiVisibilityChange(0);
        assertEquals(activity.uiFlag19, decor.getSystemUiVisibility());

        // a notch phone keeps its status bar
        shadowOf(activity.getPackageManager()).setSystemFeature("com.oppo.feature.screen.heteromorphism", true);
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        activity.onWindowFocusChanged(true);
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Test
    public void deviceId() {
        start(true);
        Settings.Secure.putString(activity.getContentResolver(), "android_id", "1f2e3d4c5b6a7988");
        // An ordinary android_id is returned unchanged.
        assertEquals("1f2e3d4c5b6a7988", page().getOnlyId());
        Settings.Secure.putString(activity.getContentResolver(), "android_id", "9774d56d682e549c");
        // This one value is not returned as is; it is replaced by the name-based UUID of its
        // bytes.
        assertEquals(UUID.nameUUIDFromBytes("9774d56d682e549c".getBytes()).toString(), page().getOnlyId());
    }

    @Test
    public void screenOn() throws Exception {
        // the WebView bridge hands a page's boolean only to a boolean, and gives back only a boolean as one
        MainActivity.JavaScriptInterface.class.getMethod("setScreenOn", boolean.class);
        assertEquals(boolean.class, MainActivity.JavaScriptInterface.class.getMethod("getScreenOn").getReturnType());
        start(true);
        // Two falses in a row leave the lock free, and after two trues a single false frees it, so
        // a repeated call must not stack acquisitions or releases.
        page().setScreenOn(false);
        page().setScreenOn(false);
        assertFalse(page().getScreenOn());
        assertFalse(lockHeld());
        page().setScreenOn(true);
        page().setScreenOn(true);
        // The choice is stored under the same preference name and key that
        // mainScreenWithPermissionAndScreenOffLoadsAtOnceWithoutLock writes before start.
        assertTrue(activity.getSharedPreferences("screenOn", Context.MODE_PRIVATE).getBoolean("ifOn", false));
        assertTrue(lockHeld());
        page().setScreenOn(false);
        assertFalse(lockHeld());
    }

    @Test
    public void loginHandsAccountToPageAndQuitExitsThroughSdk() throws Exception {
        start(true);
        page().logIn();
        // The login answer is delivered through the main looper, so nothing is visible until it is
        // idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.welcom).getVisibility());
        String url = shadowOf(activity.webview).getLastLoadedUrl();
        assertTrue(url, url.startsWith("javascript:xiaomiCallbackData(") && url.endsWith(")"));
        // Strips the call's name and its closing parenthesis, leaving the JSON object the page
        // receives.
        JSONObject data = new JSONObject(url.substring("javascript:xiaomiCallbackData(".length(), url.length() - 1));
        assertFalse(data.getString("uid").isEmpty());
        assertEquals(activity.temp_gamecn_device_imei, data.getString("temp_gamecn_device_imei"));

        // Quitting after login exits with status 0 and logs the session that the page was given.
        assertExits(() -> page().quit());
        assertTrue(logs(MainActivity.TAG).contains("quitApp appSession:" + data.getString("session")));
        assertTrue(logs(MainActivity.TAG).contains("onExit: 10001"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void payHandsOrderToSdkAndLogsUnpaid() {
        start(true);
        page().pay("{\"cpOrderId\":\"A1\",\"cpUserInfo\":\"u1\",\"amount\":6,\"level\":\"3\",\"roleId\":\"r1\",\"ext\":\"s1\"}");
        // Fields missing from the order appear empty: level becomes lv, ext becomes serverName,
        // and the extras print in sorted key order.
        assertTrue(logs("MiCommplatform").contains("miUniPay cpOrderId=A1 cpUserInfo=u1 amount=6 "
                + "balance= lv=3 partyName= roleId=r1 roleName= serverName=s1 vip="));
        assertTrue(logs(MainActivity.TAG).contains("finishPayProcess 购买失败！"));

        page().pay("not json");
        // A body that is not JSON ends in a toast with the activity's error prefix instead of a
        // crash.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("异常："));
    }

    @Test
    public void roleDataReachesSdk() {
        start(true);
        page().appReportData("{\"level\":\"3\",\"roleId\":\"r1\",\"roleName\":\"n\",\"server\":\"1\",\"serverName\":\"s1\"}");
        assertTrue(logs("MiCommplatform").contains(
                "submitRoleData level=3 roleId=r1 roleName=n serverId=1 serverName=s1 zoneId=1 zoneName=s1"));
    }

    @Test
    public void roleCreateAndLoginParseJson() {
        start(true);
        page().createRole("{\"roleId\":\"r1\"}");
        page().loginRole("{\"roleId\":\"r1\"}");
        assertEquals(0, ShadowToast.shownToastCount());
        page().createRole("{");
        // "[]" is valid JSON but not an object, so both bad bodies give a toast and the count is
        // 2.
        page().loginRole("[]");
        assertEquals(2, ShadowToast.shownToastCount());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("异常："));
    }

    @Test
    public void quitWithoutSessionFinishesAndExits() {
        start(true);
        // Back before any login takes the quit path with no session and still exits with 0.
        assertExits(() -> activity.onBackPressed());
        assertTrue(logs(MainActivity.TAG).contains("quitApp emptySession"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void closeTellsSdk() {
        start(true);
        // Destroy tells the SDK and releases the lock that start(true) acquired under the default
        // preference.
        controller.pause().stop().destroy();
        assertTrue(logs("MiCommplatform").contains("onMainActivityDestory MainActivity"));
        assertFalse(lockHeld());
    }
}
