package com.cyrera.moonlight;

import static android.Manifest.permission.*;
import static android.net.NetworkInfo.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.database.*;
import android.net.*;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import org.junit.Test;
import org.robolectric.*;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;

/** Jobs 4, 6, 7, 10. Not onClosePage: Robolectric's InputManager drops the injected back key. */
public class BridgeTest extends AppTest {
    /**
     * Robolectric's application for the current test; system services are fetched from it so the
     * shadow state set here is what the app sees.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Sets a connected active network of the given type, then returns the bridge's answer; the
     * test expects false for TYPE_MOBILE and true for TYPE_WIFI.
     */
    private boolean checkNetworkOn(int type) {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(ShadowNetworkInfo.newInstance(DetailedState.CONNECTED, type, 0, true, State.CONNECTED));
        return bridge().checkNetwork();
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void answersThePageAndAsksForTheMicrophone() {
        bridge().toast("hi");
        assertEquals("hi", ShadowToast.getTextOfLatestToast());
        assertEquals("[48, 24]", bridge().systemInfo()); // 24dp status bar, density 2
        assertEquals("1.0.0", bridge().verification());
        assertFalse(checkNetworkOn(ConnectivityManager.TYPE_MOBILE));
        assertTrue(checkNetworkOn(ConnectivityManager.TYPE_WIFI));
        // The first call returns false while RECORD_AUDIO is missing and requests it; after the
        // grant the same call returns true.
        assertFalse(bridge().getAudioPermission());
        assertEquals(RECORD_AUDIO, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(RECORD_AUDIO);
        assertTrue(bridge().getAudioPermission());
    }

    @Test
    public void dialsOpensAppSettingsAndCopies() {
        // Started intents are taken off the shadow's queue in order, so the dial intent must be
        // read before goAppSet starts the next one.
        bridge().callPhone("10086");
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL + " tel:10086", dial.getAction() + " " + dial.getData());
        bridge().goAppSet();
        Intent set = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS package:com.cyrera.moonlight", set.getAction() + " " + set.getData());
        bridge().copyText(new String[] {"main", "more"});
        bridge().copyText(new String[] {"", "x"}); // keeps the clip, adds to it
        ClipData clip = ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip();
        // The first three items are main, more and x, so the second call kept the existing clip
        // and appended x after it.
        assertEquals("main more x", clip.getItemAt(0).getText() + " " + clip.getItemAt(1).getText() + " " + clip.getItemAt(2).getText());
    }

    @Test
    public void clearsHistoryAndCacheThenQuits() {
        Version current = new Version();
        current.code = 1; // as data.json: the launch itself clears no cache
        ((JHApplication) app).saveVersion(current);
        bridge().clearHistory();
        bridge().onCleanCache();
        // onCleanCache does not clear the cache synchronously; the clear shows up only after the
        // main looper runs.
        assertFalse(page.wasClearCacheCalled());
        waitFor(() -> page.wasClearHistoryCalled() && page.wasClearCacheCalled());
        // outApp finishes the activity, again only once the looper has run.
        bridge().outApp();
        waitFor(activity::isFinishing);
    }

    @Test
    public void clientIdGoesToServerOnceLoggedInAndToPageOnceLoaded() {
        // Launches first so setClientId has an activity; the id set before login is posted with
        // the user id when onLogin is called.
        bridge();
        activity.setClientId("c1");
        bridge().onLogin("u 7");
        // The body is form-encoded, so the space in the user id arrives as a plus sign.
        waitFor(() -> server.clientIdPosts.contains("userId=u+7&clientId=c1"));
        // Nothing reaches the page before onLoadOver; the client id is held until the page reports
        // that it has loaded.
        assertTrue(js().isEmpty());
        bridge().onLoadOver();
        waitFor(() -> js().contains("HHR.clientId=\"c1\""));
        // Once loaded, a new client id goes to the page on the next looper run and is also posted
        // again, giving two posts in all.
        activity.setClientId("c2");
        assertEquals("HHR.clientId=\"c2\"", js().get(js().size() - 1));
        waitFor(() -> server.clientIdPosts.size() == 2 && server.clientIdPosts.contains("userId=u+7&clientId=c2"));
    }

    /**
     * Minimal contacts provider. A query on Phone.CONTENT_URI yields two rows, and any other Uri
     * yields an empty cursor with the requested columns. The write methods change nothing.
     */
    public static class Contacts extends ContentProvider {
        public Cursor query(Uri uri, String[] cols, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(cols);
            if (Phone.CONTENT_URI.equals(uri)) {
                c.newRow().add(Phone.DISPLAY_NAME, "Ann").add(Phone.NUMBER, "123");
                c.newRow().add(Phone.DISPLAY_NAME, "Bo").add(Phone.NUMBER, "456");
            }
            return c;
        }
        public boolean onCreate() { return true; }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void contactsReachThePageOnceReadable() {
        // getContacts first requests READ_CONTACTS; the contacts are read and sent to the page as
        // one JSON array only after the grant is delivered with the request's own code.
        Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
        bridge().getContacts();
        waitFor(() -> shadowOf(activity).getLastRequestedPermission() != null);
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(READ_CONTACTS, asked.requestedPermissions[0]);
        shadowOf(app).grantPermissions(READ_CONTACTS);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {0});
        waitFor(() -> !js().isEmpty());
        assertEquals("ZJJH.setContacts([{\"name\":\"Ann\",\"phone\":\"123\"},{\"name\":\"Bo\",\"phone\":\"456\"}])", js().get(0));
    }

    @Test
    public void saveFileQueuesADownload() {
        // Storage is granted up front so saveFile queues straight to DownloadManager; only the
        // queued request is inspected, for its source, title and a destination ending in
        // Download/doc.pdf.
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        bridge().saveFile("http://127.0.0.1:1/doc.pdf", "Doc");
        DownloadManager.Request request = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE)).getRequest(0);
        assertEquals("http://127.0.0.1:1/doc.pdf Doc", shadowOf(request).getUri() + " " + shadowOf(request).getTitle());
        assertTrue(shadowOf(request).getDestination().getPath().endsWith("/Download/doc.pdf"));
    }
}
