/*
 * Robolectric tests of MainActivity's startup against the local app server: they check which page
 * the web view loads, how its client routes URLs, how deep-link and pushed queries reach the page
 * as ZJJH.onMessage calls, the toast when the server is down, and how data.json's version fields
 * pick the page and decide cache clearing. The launch, server, activity, page, bridge, js and
 * waitFor members come from AppTest.
 */
package com.cyrera.moonlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import java.nio.file.Files;
import java.nio.file.Path;

import appserver.AppServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class StartupTest extends AppTest {

    @Test
    public void launchLoadsThePageThatDataJsonNames() {
        launch(null);
        assertEquals(server.url() + "/app/page/index.html", page.getLastLoadedUrl());
        // The mask covers the page until the page reports through the bridge that it has loaded.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.maskview).getVisibility());
        assertTrue(page.getJavascriptInterface("JHJSB") instanceof JsBridge);
        assertEquals(1, ((JHApplication) activity.getApplication()).loadVersion().code);
        // With mixed content never allowed, the page cannot load http subresources into an https
        // page.
        assertEquals(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW,
                ((com.tencent.smtt.sdk.WebView) activity.findViewById(R.id.xwalkview)).getSettings().getMixedContentMode());

        bridge().onLoadOver();
        // The mask is polled for, not asserted at once, because it does not hide within the
        // onLoadOver call.
        waitFor(() -> activity.findViewById(R.id.maskview).getVisibility() == View.GONE);
    }

    @Test
    public void webClientKeepsHttpAndHandsOtherSchemesToTheSystem() {
        launch(null);
        android.webkit.WebView view = (android.webkit.WebView) ((com.tencent.smtt.sdk.WebView) activity.findViewById(R.id.xwalkview)).getView();
        // False means the web view loads the https URL itself; true on the next line means the app
        // took the URL and started an activity for it.
        assertFalse(page.getWebViewClient().shouldOverrideUrlLoading(view, "https://m.example/a"));
        assertTrue(page.getWebViewClient().shouldOverrideUrlLoading(view, "weixin://dl/business"));
        Intent sent = shadowOf(activity).getNextStartedActivity();
        // Action and data are joined into one string so that a failure shows both.
        assertEquals(Intent.ACTION_VIEW + " weixin://dl/business", sent.getAction() + " " + sent.getData());
    }

    @Test
    public void deepLinkQueryReachesThePageOnceLoaded() {
        launch(new Intent(Intent.ACTION_VIEW, Uri.parse("moonlight://open?id=7&t=ok")));
        bridge().onLoadOver();
        // The query id=7&t=ok arrives URL-encoded, '=' as %3D and '&' as %26, as the first
        // argument of ZJJH.onMessage.
        waitFor(() -> js().contains("ZJJH.onMessage(\"id%3D7%26t%3Dok\",1)"));
        assertEquals(js().get(js().size() - 1), page.getLastEvaluatedJavascript());
        // A query given to actApp reaches the page unencoded, as from=push.
        activity.actApp("from=push");
        waitFor(() -> js().contains("ZJJH.onMessage(\"from=push\",1)"));
    }

    @Test
    public void serverDownToasts() {
        // The server is stopped before the activity is built, so its version request fails and the
        // network-error toast appears.
        server.stop();
        activity = org.robolectric.Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> "版本校验出错，请检查您的网络！".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void initAppInitialisesX5ThenAsksForTheVersionAgain() {
        launch(null);
        bridge().initApp();
        // Two matching log entries are expected: one request from the launch and one after
        // initApp.
        waitFor(() -> ShadowLog.getLogsForTag(MainActivity.class.getName()).stream()
                .filter(item -> item.msg.equals("doRequestVersion(...)")).count() == 2);
    }

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void versionRulesClearTheCacheAndPickThePage() throws Exception {
        server.stop();
        // A fresh server rooted at the temporary folder, on a free port (0), serves the data.json
        // each case writes.
        server = new AppServer(tmp.getRoot(), 0).start();
        System.setProperty("moonlight.server", server.url());
        // AppServer replaces {host} in served .json files with its own address, so each case's URL
        // becomes server.url() plus a path.
        Path data = tmp.newFolder("app", "data").toPath().resolve("data.json");
        // Cases run in order, and each depends on the version saved by the launch before it: first
        // nothing is saved, so the cache is cleared and debug picks url_debug (/d); then code 3
        // again gives no clearing; then clear forces it; then code 4 is newer, so the cache is
        // cleared and /b loads; last, the older code 2 still loads its URL /b but clears nothing.
        String[][] cases = {
                // data.json, page expected, cache cleared
                {"{'code':3,'debug':true,'url':'{host}/a','url_debug':'{host}/d'}", "/d", "true"}, // nothing saved yet
                {"{'code':3,'url':'{host}/a'}", "/a", "false"}, // same code
                {"{'code':3,'clear':true,'url':'{host}/a'}", "/a", "true"},
                {"{'code':4,'url':'{host}/b'}", "/b", "true"}, // newer code
                {"{'code':2,'url':'{host}/b'}", "/b", "false"}, // older code
        };
        for (String[] c : cases) {
            // Single quotes are swapped for double quotes to make valid JSON.
            Files.write(data, c[0].replace('\'', '"').getBytes());
            launch(null);
            // The case's JSON is the assertion message, so a failure shows which case broke.
            assertEquals(c[0], server.url() + c[1], page.getLastLoadedUrl());
            assertEquals(c[0], Boolean.parseBoolean(c[2]), page.wasClearCacheCalled());
        }
        // The saved code stays 4 after the older code 2 case.
        assertEquals(4, ((JHApplication) activity.getApplication()).loadVersion().code);
    }
}
