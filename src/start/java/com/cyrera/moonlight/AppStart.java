package com.cyrera.moonlight;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.tencent.smtt.sdk.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;

import appserver.AppServer;

/**
 * The app's start. Robolectric is the Android host here: this starts the stand-in server, points
 * the app's server setting at it, has Robolectric create JHApplication and MainActivity from the
 * manifest, runs the main looper until the page URL is loaded, and prints what the app did.
 * Run: mvn -B -Pstart test (not part of the tests).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        AppServer server = new AppServer(new File("stubs/appserver/files"), 0).start();
        System.setProperty("moonlight.server", server.url());
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            WebView xwalkview = (WebView) activity.findViewById(R.id.xwalkview);
            ShadowWebView page = shadowOf((android.webkit.WebView) xwalkview.getView());
            long end = System.currentTimeMillis() + 15000;
            while (page.getLastLoadedUrl() == null && ShadowToast.shownToastCount() == 0
                    && System.currentTimeMillis() < end) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            System.out.println("server: " + server.url());
            System.out.println("page URL loaded: " + page.getLastLoadedUrl());
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("JHApplication")) {
                System.out.println("JavaScript sent: " + item.msg);
            }
            int toasts = ShadowToast.shownToastCount();
            System.out.println("toasts shown: " + toasts + (toasts > 0 ? ", the latest: " + ShadowToast.getTextOfLatestToast() : ""));
        } finally {
            server.stop();
        }
    }
}
