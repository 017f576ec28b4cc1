package com.cyrera.moonlight;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.tencent.smtt.sdk.WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import appserver.AppServer;

/** Starts the stand-in server and the app as the host does; helpers to wait and read the page. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected AppServer server;
    protected MainActivity activity;
    protected ShadowWebView page;

    @Before
    public void startServer() throws Exception {
        server = new AppServer(serverRoot(), 0).start();
        System.setProperty("moonlight.server", server.url());
        // FileProvider caches its roots statically, but each test has its own files dir
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected File serverRoot() {
        return new File("stubs/appserver/files");
    }

    /** MainActivity started by the intent (null: the launcher's), its page URL loaded. */
    protected MainActivity launch(Intent intent) {
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        page = shadowOf((android.webkit.WebView) ((WebView) activity.findViewById(R.id.xwalkview)).getView());
        waitFor(() -> page.getLastLoadedUrl() != null);
        return activity;
    }

    /** The page's bridge; launches the app on first use. */
    protected JsBridge bridge() {
        if (activity == null) {
            launch(null);
        }
        return (JsBridge) page.getJavascriptInterface("JHJSB");
    }

    /** Runs the main looper until the condition holds, failing after 10 s. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The scripts the app has run in the page, in order. */
    protected static List<String> js() {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> list = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("JHApplication")) {
            if (item.msg.startsWith("runJavascript: ")) {
                list.add(item.msg.substring("runJavascript: ".length()));
            }
        }
        return list;
    }
}
