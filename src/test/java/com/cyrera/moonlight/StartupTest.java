package com.cyrera.moonlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class StartupTest extends AppTest {

    @Test
    public void launchLoadsThePageThatDataJsonNames() {
        launch(null);
        assertEquals(server.url() + "/app/page/index.html", page.getLastLoadedUrl());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.maskview).getVisibility());
        Object bridge = page.getJavascriptInterface("JHJSB");
        assertTrue(bridge instanceof JsBridge);
        assertEquals(1, ((JHApplication) activity.getApplication()).loadVersion().code);

        ((JsBridge) bridge).onLoadOver();
        waitFor(() -> activity.findViewById(R.id.maskview).getVisibility() == View.GONE);
    }

    @Test
    public void deepLinkQueryReachesThePageOnceLoaded() {
        launch(new Intent(Intent.ACTION_VIEW, Uri.parse("moonlight://open?id=7&t=ok")));
        ((JsBridge) page.getJavascriptInterface("JHJSB")).onLoadOver();
        waitFor(() -> js().contains("ZJJH.onMessage(\"id%3D7%26t%3Dok\",1)"));
        assertEquals(js().get(js().size() - 1), page.getLastEvaluatedJavascript());
    }

    @Test
    public void serverDownToasts() {
        server.stop();
        activity = org.robolectric.Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> "版本校验出错，请检查您的网络！".equals(ShadowToast.getTextOfLatestToast()));
    }
}
