// The start, not a test: runs the app in Robolectric, its host here, answers the READ_PHONE_STATE
// prompt (granted, or denied with -Dpermission=denied), then plays the web page and the WebView
// engine from the page file that -Dpage names. See README.md for its lines.
package com.mk.zycs.mi;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ProgressBar;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class Start {
    /**
     * Set once in run and read by report for every step.
     */
    private MainActivity activity;
    /**
     * Last URL already printed, so report prints a load only when the URL changes.
     */
    private String lastUrl;
    /**
     * Number of toasts already printed; a higher count from the shadow means there is a new one to
     * show.
     */
    private int toasts;

    @Test
    public void run() throws Exception {
        // a device has an android_id; Robolectric's has none
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, Long.toHexString(new Random().nextLong()));
        // Setup runs onCreate, which asks for the permission only when it is not yet held.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        if (shadowOf(activity).getLastRequestedPermission() != null) {
            // Any value other than "denied", including no property at all, counts as a grant.
            boolean granted = !"denied".equals(System.getProperty("permission"));
            if (granted) {
                // Granted on the shadow before the answer, as the system has done by the time it
                // reports a grant.
                shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
            }
            System.out.println("> READ_PHONE_STATE " + (granted ? "granted" : "denied"));
            // Code 100 is the one the activity asks with, so its handler takes the answer.
            activity.onRequestPermissionsResult(100, new String[]{Manifest.permission.READ_PHONE_STATE},
                    new int[]{granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        }
        report();
        // Without a WebView the page file is never read.
        if (activity.webview == null) {
            System.out.println("nothing is loaded: no page to play");
            return;
        }
        ShadowWebView web = shadowOf(activity.webview);
        for (String line : Files.readAllLines(Paths.get(System.getProperty("page")))) {
            // Splits at the first space only, so "progress 40" gives the command "progress" and
            // the argument "40", and a line with no space gets a null argument; a blank line trims
            // to one empty word and is skipped below.
            String[] words = line.trim().split(" ", 2);
            String arg = words.length > 1 ? words[1] : null;
            if (words[0].isEmpty()) {
                continue;
            }
            System.out.println("> " + line.trim());
            if (words[0].equals("open")) {
                // shouldOverrideUrlLoading returns true when the app handles the link itself, so
                // the printed value is its negation.
                boolean overridden = web.getWebViewClient().shouldOverrideUrlLoading(activity.webview, arg);
                System.out.println("  WebView keeps it: " + !overridden);
            } else if (words[0].equals("progress")) {
                // A progress argument that is not a number makes parseInt throw and ends the run.
                web.getWebChromeClient().onProgressChanged(activity.webview, Integer.parseInt(arg));
            } else if (words[0].equals("download")) {
                web.getDownloadListener().onDownloadStart(arg, "", "", "", 0);
            } else if (words[0].equals("back")) {
                activity.onBackPressed();
            } else {
                // Every other command is taken as the name of a method on the bridge, with the
                // rest of the line as its argument.
                call(web.getJavascriptInterface("X5App"), words[0], arg);
            }
            report();
        }
    }

    private static void call(Object x5, String name, String arg) throws Exception {
        // Takes the first public method with the name, inherited ones included; overloads are not
        // told apart.
        for (Method method : x5.getClass().getMethods()) {
            if (method.getName().equals(name)) {
                // as the WebView bridge: a page's value reaches a boolean or String parameter, other types get
                // null; and a returned object other than a String reaches the page as an object, true in an if
                Class<?> type = method.getParameterCount() == 0 ? null : method.getParameterTypes()[0];
                Object result = type == null ? method.invoke(x5) : method.invoke(x5,
                        type == boolean.class ? Boolean.valueOf(arg) : type == String.class ? arg : null);
                Class<?> back = method.getReturnType();
                if (back != void.class) {
                    // Primitive and String results are printed as values; any other object is
                    // printed only as "an object".
                    System.out.println("  returns " + (back.isPrimitive() || back == String.class ? result : "an object"));
                }
                return;
            }
        }
        System.out.println("  X5App has no " + name);
    }

    private void report() {
        // Idles the main looper first, so work the last step posted is done before anything is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        String url = activity.webview == null ? null : shadowOf(activity.webview).getLastLoadedUrl();
        if (url != null && !url.equals(lastUrl)) {
            System.out.println("  WebView loads " + (lastUrl = url));
        }
        // Drains every activity started since the last report, printing each action and data URI.
        for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
            System.out.println("  starts " + intent.getAction() + " " + intent.getDataString());
        }
        // Only the latest toast is printed, even if several were shown since the last report.
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("  toast " + ShadowToast.getTextOfLatestToast());
        }
        View cover = activity.findViewById(R.id.welcom);
        ProgressBar bar = activity.findViewById(R.id.myProgressBar);
        // One status line per step: welcome cover, progress bar with its value while it shows, and
        // the activity's wake lock.
        System.out.println("  welcome cover " + (cover.getVisibility() == View.VISIBLE ? "shows" : "hidden")
                + ", progress bar " + (bar.getVisibility() == View.VISIBLE ? "shows " + bar.getProgress() : "hidden")
                + ", wake lock " + (activity.powerlock.isHeld() ? "held" : "free"));
    }
}
