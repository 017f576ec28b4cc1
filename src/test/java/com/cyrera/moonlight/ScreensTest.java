/*
 * Exercises the app's screens and multi-step flows: back-key handling, QR scanning, the toolbar
 * page, Alipay answers, the network-loss screen, the loading dialog and the update install. For
 * each test the server root is rebuilt in a temporary folder with data.json, an APK file, and an
 * update.json whose version code serve can raise. Short helpers run the main looper, read the
 * latest toast or script, take or create the next started activity, and grant permissions. Steps
 * that involve the system are completed by calling onRequestPermissionsResult or onActivityResult
 * with the request codes the app used.
 */
package com.cyrera.moonlight;

import static android.Manifest.permission.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.graphics.drawable.*;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.view.*;
import android.widget.*;
import androidx.appcompat.widget.Toolbar;
import com.cyrera.moonlight.Loading.PageLoading;
import com.cyrera.moonlight.newpage.NewPageToolbarActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.qrcode.QRCodeWriter;
import com.tencent.smtt.sdk.WebView;
import java.io.*;
import java.net.*;
import java.nio.file.*;
import java.time.Duration;
import java.util.*;
import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

public class ScreensTest extends AppTest {
    @Rule public TemporaryFolder root = new TemporaryFolder();
    /**
     * Contents of the served new.apk; assertInstalls compares the file handed to the installer
     * with these bytes.
     */
    final byte[] apk = "APK v2".getBytes();

    @Override
    protected File serverRoot() {
        try {
            Path d = root.newFolder("app", "data").toPath();
            Files.copy(Path.of("stubs/appserver/files/app/data/data.json"), d.resolve("data.json"));
            Files.write(d.resolve("new.apk"), apk);
            // Starts at code 1, which does not prompt an update; acceptUpdate rewrites it to 2.
            serve(1);
            return root.getRoot();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    void serve(int code) throws IOException { // installed: 1
        // The url is written with a literal {host} before the APK path; assertInstalls shows the
        // app still ends up with the served bytes.
        Files.writeString(root.getRoot().toPath().resolve("app/data/update.json"),
                "{\"code\":" + code + ",\"url\":\"{host}/app/data/new.apk\"}");
    }

    /**
     * Advances the looper clock by s seconds and runs delayed tasks due in that span; idle(0) runs
     * only what is due now.
     */
    void idle(int s) { ShadowLooper.shadowMainLooper().idleFor(Duration.ofSeconds(s)); }
    String toast() { idle(0); return ShadowToast.getTextOfLatestToast(); }
    String lastJs() { List<String> l = js(); return l.get(l.size() - 1); }
    Intent next() { return shadowOf(activity).getNextStartedActivity(); }
    <T extends Activity> T start(Class<T> c) {
        Intent i = next();
        assertEquals(c.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(c, i).setup().get();
    }
    /**
     * Runs pending tasks first so earlier scripts are logged before the key press, then sends the
     * back key straight to onKeyDown.
     */
    void back() { idle(0); activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(0, KeyEvent.KEYCODE_BACK)); }
    void netChange() { activity.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)); }
    void grant(String... p) { shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(p); }
    void installs(boolean ok) { // Robolectric keeps it across tests
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(ok);
    }

    @Test
    public void backKeyGoesBackInPageElseExitsOnSecondPress() throws Exception {
        launch(null);
        page.setCanGoBack(true);
        bridge().setGoBackStatus(0); // locked: the page handles back
        back();
        assertTrue(js().isEmpty());
        bridge().setGoBackStatus(1);
        back();
        // With status 1 and a page that can go back, back is forwarded to the page as a viewBack
        // script rather than handled by WebView history.
        assertEquals("HHR.rootScope.viewBack()", lastJs());
        page.setCanGoBack(false);
        // With no page history, the first press only shows the exit-hint toast.
        back();
        assertEquals("再按一次退出程序", toast());
        Thread.sleep(2100); // the app uses the real clock
        // More than two seconds later the press counts as a first press again, so a second toast
        // shows and the activity stays.
        back();
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(activity.isFinishing());
        // An immediate second press finishes the activity.
        back();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void qrCodeAsksPermissionsThenScansFrameToPage() throws Exception {
        launch(null);
        String[] perms = {CAMERA, WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE};
        // Without the three permissions, QrCode only requests them; the one started activity is
        // the permission screen and no scanner follows.
        bridge().QrCode();
        assertArrayEquals(perms, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        next();
        assertNull(next()); // only the permission screen
        grant(perms);
        bridge().QrCode();
        // Registers one camera so the scanner can open it once its preview surface is created.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        Activity scan = start(MipcaActivityCapture.class);
        var holder = shadowOf((SurfaceView) scan.findViewById(R.id.preview_view)).getFakeSurfaceHolder();
        holder.getCallbacks().forEach(c -> c.surfaceCreated(holder));
        Camera cam = ReflectionHelpers.getField(scan, "camera");
        var size = cam.getParameters().getPreviewSize();
        int w = size.width, h = size.height;
        // Sized as a YUV 4:2:0 frame, width*height luminance bytes plus half as many chroma bytes;
        // only the luminance plane is drawn, 0 for QR modules and 255 elsewhere.
        byte[] frame = new byte[w * h * 3 / 2];
        var qr = new QRCodeWriter().encode("pay \"7\"", BarcodeFormat.QR_CODE, w, h);
        for (int i = 0; i < w * h; i++) frame[i] = (byte) (qr.get(i % w, i / w) ? 0 : 255);
        shadowOf(cam).invokePreviewCallback(frame);
        // The decoded text reaches the page as a double-quoted string with its inner quotes
        // escaped; the scanner then finishes and releases the camera.
        assertEquals("ZJJH.onScanResult(\"pay \\\"7\\\"\")", lastJs());
        assertTrue(scan.isFinishing());
        assertTrue(shadowOf(cam).isReleased());
    }

    /**
     * Reads the colour from the toolbar's internal title TextView by reflection.
     */
    int titleColor(Toolbar bar) {
        return ((TextView) ReflectionHelpers.getField(bar, "mTitleTextView")).getCurrentTextColor();
    }

    @Test
    public void newPageShowsToolbarAsAskedAndLoadingWhileLoading() {
        launch(null);
        String url = "http://127.0.0.1/new";
        // Per the expectations below, the flags 0,1,1 give a visible toolbar with a dark title and
        // a close button, and 1,0,0 give a white title with toolbar and close hidden.
        bridge().onNewPage(url, "#3366ff", 0, 1, 1);
        Activity a = start(NewPageToolbarActivity.class);
        WebView web = a.findViewById(R.id.webview);
        assertEquals(url, shadowOf((android.webkit.WebView) web.getView()).getLastLoadedUrl());
        Toolbar bar = a.findViewById(R.id.toolbar);
        assertEquals(0xff3366ff, ((ColorDrawable) bar.getBackground()).getColor());
        // The loading dialog follows the WebView client's page-start and page-finish callbacks.
        web.getWebViewClient().onPageStarted(web, url, null);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        web.getWebViewClient().onPageFinished(web, url);
        assertFalse(loading.isShowing());
        web.getWebChromeClient().onReceivedTitle(web, "Shop");
        assertEquals("Shop", bar.getTitle());
        assertEquals(0xff333333, titleColor(bar));
        a.findViewById(R.id.close).performClick();
        assertTrue(a.isFinishing());

        bridge().onNewPage(url, "#000000", 1, 0, 0);
        a = start(NewPageToolbarActivity.class);
        bar = a.findViewById(R.id.toolbar);
        // Setting a title creates the toolbar's title TextView, which titleColor needs to read.
        bar.setTitle("x");
        assertEquals(0xffffffff, titleColor(bar));
        assertEquals(View.GONE, bar.getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.close).getVisibility());
    }

    @Test
    public void alipaySdkWithoutAlipayAppAnswersFailure() {
        launch(null);
        ProxySelector old = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() { // the SDK's alipay.com calls stay local
            public List<Proxy> select(URI u) {
                return List.of(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1)));
            }
            public void connectFailed(URI u, SocketAddress a, IOException e) { }
        });
        try {
            // With every connection routed to the local proxy address and no Alipay app, both the
            // pay call and the auth call end with a 0 answer to the page.
            bridge().alipayPay("biz_content=x");
            waitFor(() -> js().contains("ZJJH.aliOnPayRmbSuccess(0)"));
            bridge().alipayAuth("apiname=x");
            waitFor(() -> js().contains("ZJJH.aliOnPayAuthSuccess(0)"));
        } finally {
            ProxySelector.setDefault(old);
        }
    }

    @Test
    public void alipayResultMessagesToastAndAnswerPage() {
        launch(null);
        // Posts result maps straight to the handler that receives the SDK's results, without the
        // SDK.
        MainHandler handler = new MainHandler(activity);
        // In each case 9000 is the only status answered with 1, and an auth success also passes
        // the result string 'r'.
        for (String c : new String[] {"10001 9000 支付成功 Rmb 1", "10001 8000 支付结果确认中 Rmb 0", "10001 4000 支付失败 Rmb 0",
                "10002 9000 登录成功 Auth 1,'r'", "10002 4000 系统异常 Auth 0", "10002 6001 授权失败 Auth 0",
                "10002 6002 网络连接出错 Auth 0", "10002 5000 授权失败 Auth 0"}) {
            String[] f = c.split(" "); // what, resultStatus, toast, page answer
            handler.obtainMessage(Integer.parseInt(f[0]), Map.of("resultStatus", f[1], "result", "r")).sendToTarget();
            assertEquals("ZJJH.aliOnPay" + f[3] + "Success(" + f[4] + ")", lastJs());
            assertEquals(f[2], toast());
        }
        int sent = js().size();
        // A null result shows a toast but sends no script, so the script count stays unchanged.
        handler.obtainMessage(10001, null).sendToTarget();
        assertEquals("支付同步响应结果为null", toast());
        handler.obtainMessage(10002, null).sendToTarget();
        assertEquals("授权同步响应结果为null", toast());
        assertEquals(sent, js().size());
    }

    @Test
    public void networkLossShowsNetWorkActivityAndReturnClosesIt() {
        launch(null);
        var cm = activity.getSystemService(ConnectivityManager.class);
        var am = shadowOf(activity.getSystemService(ActivityManager.class));
        var online = cm.getActiveNetworkInfo();
        // Runs the loss and recovery twice: before the page reports loaded and after onLoadOver.
        for (boolean loaded : new boolean[] {false, true}) {
            if (loaded) bridge().onLoadOver();
            shadowOf(cm).setActiveNetworkInfo(null);
            netChange();
            // NetWorkActivity appears only after a delay: nothing has started after one second,
            // but it has after three.
            idle(1);
            assertNull(next());
            idle(2);
            Activity screen = start(NetWorkActivity.class);
            // Makes the network screen the top task so the app can find it when connectivity
            // returns.
            var top = new ActivityManager.RunningTaskInfo();
            top.topActivity = screen.getComponentName();
            am.setTasks(List.of(top));
            shadowOf(cm).setActiveNetworkInfo(online);
            netChange();
            idle(3);
            // closed when the page had loaded; else the version is asked again instead
            assertEquals(loaded, screen.isFinishing());
            am.setTasks(List.of());
            // The count is cumulative: launch and the reconnect in the unloaded round make two,
            // and the loaded round adds none because it closes the screen instead.
            assertEquals(2, ShadowLog.getLogsForTag(MainActivity.class.getName()).stream()
                    .filter(l -> l.msg.equals("doRequestVersion(...)")).count());
        }
    }

    @Test
    public void loadingDialogIsNotCancelableAndAnimates() {
        // The dialog cannot be cancelled, and its image's frame animation is already running on
        // creation.
        Dialog d = PageLoading.createLoadingDialog(RuntimeEnvironment.getApplication(), "加载中...");
        assertFalse(shadowOf(d).isCancelable());
        assertTrue(((AnimationDrawable) ((ImageView) d.findViewById(R.id.img)).getDrawable()).isRunning());
    }

    /**
     * Serves code 2, above the installed 1, so launch shows the update dialog; the positive button
     * accepts it.
     */
    void acceptUpdate() throws IOException {
        serve(2);
        launch(null);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
    }

    void assertInstalls() throws IOException {
        // Expects a VIEW intent for the APK MIME type on a FileProvider Uri with read permission
        // granted, whose content equals the served bytes.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent in = next();
        assertEquals(Intent.ACTION_VIEW, in.getAction());
        assertEquals("application/vnd.android.package-archive", in.getType());
        assertEquals("com.cyrera.moonlight.fileprovider", in.getData().getAuthority());
        assertTrue((in.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        try (InputStream s = activity.getContentResolver().openInputStream(in.getData())) {
            assertArrayEquals(apk, s.readAllBytes());
        }
    }

    @Test
    public void acceptedUpdateInstallsServedApk() throws IOException {
        grant(WRITE_EXTERNAL_STORAGE);
        installs(true);
        acceptUpdate();
        assertInstalls();
    }

    @Test
    public void updateWithoutStorageAsksForItAndGrantContinues() throws IOException {
        installs(true);
        acceptUpdate();
        var asked = shadowOf(activity).getLastRequestedPermission();
        // 1000 is the code the update flow uses for storage; answering it with a grant resumes the
        // download.
        assertEquals(1000, asked.requestCode);
        assertArrayEquals(new String[] {WRITE_EXTERNAL_STORAGE}, asked.requestedPermissions);
        next(); // the permission screen
        grant(WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(1000, asked.requestedPermissions, new int[] {0});
        assertInstalls();
    }

    /**
     * Without permission to install packages, the app opens unknown-sources settings for this
     * package with code 1200; returning RESULT_OK after allowing installs resumes the install.
     */
    @Test
    public void updateWithoutInstallPermissionOpensUnknownSources() throws IOException {
        grant(WRITE_EXTERNAL_STORAGE);
        installs(false);
        acceptUpdate();
        var settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1200, settings.requestCode);
        assertEquals("android.settings.MANAGE_UNKNOWN_APP_SOURCES", settings.intent.getAction());
        assertEquals("package:com.cyrera.moonlight", settings.intent.getDataString());
        next();
        installs(true);
        activity.onActivityResult(1200, Activity.RESULT_OK, null);
        assertInstalls();
    }

    @Test
    public void noUpdateDialogWhenServerCodeIsNotAboveInstalled() {
        launch(null);
        // Waits until the update check's thread, an anonymous class in UpdateManager, has ended,
        // so a missing dialog is not just a matter of timing.
        waitFor(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t.getClass().getName().endsWith("UpdateManager$1")));
        idle(0);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
