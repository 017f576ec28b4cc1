package com.cyrera.moonlight;

import static com.bytedance.sdk.open.douyin.DouYinOpenApiFactory.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import android.app.Activity;
import android.content.*;
import android.content.pm.PackageInfo;
import android.graphics.*;
import com.cyrera.moonlight.douyinapi.DouYinEntryActivity;
import com.cyrera.moonlight.wxapi.*;
import com.tencent.mm.opensdk.modelbase.*;
import com.tencent.mm.opensdk.modelmsg.*;
import com.tencent.mm.opensdk.modelpay.*;
import com.tencent.mm.opensdk.openapi.*;
import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.*;
import javax.imageio.ImageIO;
import appserver.AppServer;

/** Jobs 13-15, then faults in them. Downloads come from a second server. */
@Config(shadows = SocialTest.WeChat.class)
public class SocialTest extends AppTest {
    /**
     * Prefix of the FileProvider Uris under which shared files are handed over; the files
     * themselves land in shareData under external files.
     */
    static final String URI = "content://com.cyrera.moonlight.fileprovider/files/shareData/";
    /**
     * A Vector, so requests recorded from share threads are added under its lock; it is cleared
     * before each test.
     */
    static final List<BaseReq> sent = new Vector<>();
    static int api; // getWXAppSupportAPI(); 0: no client

    /** The WeChat client, behind the real SDK. */
    @Implements(WXAPIFactory.class)
    public static class WeChat {
        @Implementation
        protected static IWXAPI createWXAPI(Context c, String id, boolean b) {
            // isWXAppInstalled is true for any positive api, getWXAppSupportAPI returns api, and
            // sendReq records the request and returns true; every other method answers false.
            return (IWXAPI) Proxy.newProxyInstance(c.getClassLoader(), new Class<?>[]{IWXAPI.class},
                (p, m, a) -> m.getName().equals("isWXAppInstalled") ? api > 0
                : m.getName().equals("getWXAppSupportAPI") ? api : m.getName().equals("sendReq") && sent.add((BaseReq) a[0]));
        }
    }

    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    AppServer files;
    Activity last;

    @Before
    public void setUp() throws Exception {
        sent.clear();
        // api 1 means a WeChat client is installed.
        api = 1;
        files = new AppServer(tmp.getRoot(), 0).start();
    }

    @After
    public void tearDown() throws Exception {
        files.stop();
    }

    /** URL of a 40 x 40 PNG in 0x3366cc. */
    String png() throws Exception {
        var b = new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB);
        int[] px = new int[1600];
        Arrays.fill(px, 0x3366cc);
        b.setRGB(0, 0, 40, 40, px, 0, 40);
        var f = tmp.newFile();
        ImageIO.write(b, "png", f);
        // The temporary file's name is its path on the second server, whose root is the same
        // folder.
        return files.url() + "/" + f.getName();
    }

    /** Creates the activity the bridge started. */
    void start(Class<? extends Activity> c) {
        // Builds the activity from the next intent the main activity started and keeps it in last.
        last = Robolectric.buildActivity(c, shadowOf(activity).getNextStartedActivity()).setup().get();
    }

    /** Starts WXEntryActivity; the request it sent, if the SDK's checks pass. */
    <T extends BaseReq> T wx() {
        start(WXEntryActivity.class);
        waitFor(() -> !sent.isEmpty());
        // Fails if the SDK's own checkArgs rejects the request; removing it lets the next wx()
        // read the following one.
        assertTrue("SDK refuses it", sent.get(0).checkArgs());
        return (T) sent.remove(0);
    }

    static Bitmap bmp(byte[] b) {
        return BitmapFactory.decodeByteArray(b, 0, b.length);
    }

    static void reply(BaseResp r, int err) {
        r.errCode = err;
        // A PayResp goes to WXPayEntryActivity and every other response to WXEntryActivity.
        Class<? extends WXEntryActivity> c = r instanceof PayResp ? WXPayEntryActivity.class : WXEntryActivity.class;
        Robolectric.buildActivity(c).setup().get().onResp(r);
    }

    /** WeChat shows the app's message; returns js(). */
    static List<String> message(String ext) {
        // A fresh WXEntryActivity receives a show-message request whose messageExt is ext.
        var q = new ShowMessageFromWX.Req();
        q.message = new WXMediaMessage();
        q.message.messageExt = ext;
        Robolectric.buildActivity(WXEntryActivity.class).setup().get().onReq(q);
        return js();
    }

    @Test
    public void wxWebPageAndReplyScene() {
        bridge().wxShareMessage("T", "D", "url", "0", "timeline", null, "wx");
        SendMessageToWX.Req r = wx();
        // The timeline scene arrives as 1 and the thumbnail is 48 pixels wide; the -2 reply
        // answers the page with 1,0 and the 0 reply with 0,0.
        assertEquals(List.of("url", 1, 48),
            List.of(((WXWebpageObject) r.message.mediaObject).webpageUrl, r.scene, bmp(r.message.thumbData).getWidth()));
        reply(new SendMessageToWX.Resp(), -2);
        reply(new SendMessageToWX.Resp(), 0);
        assertEquals(List.of("ZJJH.wxOnShareSuccess(1,0)", "ZJJH.wxOnShareSuccess(0,0)"), js());
    }

    @Test
    public void wxImageDownloadedOrCut() throws Exception {
        // The downloaded image keeps its width of 40; with no URL and cutImage, the image is taken
        // from the WebView, so its width matches the view.
        bridge().wxShareImageMessage(png(), "session", "url", "wx");
        SendMessageToWX.Req r = wx();
        assertEquals(40, bmp(((WXImageObject) r.message.mediaObject).imageData).getWidth());
        bridge().wxShareImageMessage(null, "session", "cutImage", "wx");
        r = wx();
        assertEquals(activity.findViewById(R.id.xwalkview).getWidth(), bmp(((WXImageObject) r.message.mediaObject).imageData).getWidth());
        // Running the delayed UI tasks completes the cut flow, which then sends the page back.
        ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
        assertEquals(List.of("window.history.back()"), js());
        ShadowSystemClock.advanceBy(java.time.Duration.ofSeconds(5)); // the share threads end after their toasts
        // Waits until no thread is running WXEntryActivity code, so no share thread outlives the
        // test.
        waitFor(() -> Thread.getAllStackTraces().values().stream().noneMatch(s -> Arrays.toString(s).contains("WXEntryActivity")));
    }

    @Test
    public void wxMiniProgram() throws Exception {
        bridge().wxShareMiniProgram("T", "D", "url", "1", "gh_1", "/p", "wx");
        SendMessageToWX.Req r = wx();
        var o = (WXMiniProgramObject) r.message.mediaObject;
        // Type "1" arrives as 1 and session as scene 0; even with no image URL the thumbnail is 48
        // pixels wide.
        assertEquals(List.of(1, "gh_1", "/p", "url", 0, 48),
            List.of(o.miniprogramType, o.userName, o.path, o.webpageUrl, r.scene, bmp(r.message.thumbData).getWidth()));
        bridge().wxShareMiniProgram("T", "D", "url", "0", "gh_1", "/p", png(), "wx");
        r = wx();
        // Checks the thumbnail pixel after the app's processing: 0xff3266cc, not the exact drawn
        // 0x3366cc.
        assertEquals(List.of(0, 0xff3266cc),
            List.of(((WXMiniProgramObject) r.message.mediaObject).miniprogramType, bmp(r.message.thumbData).getPixel(5, 5)));
        reply(new SendMessageToWX.Resp(), 0);
        // A success reply after the mini program share answers the page with 2,1, unlike the web
        // page share's 0,0.
        assertEquals(List.of("ZJJH.wxOnShareSuccess(2,1)"), js());
    }

    @Test
    public void wxMusic() throws Exception {
        String a = png();
        // Two API levels one apart: at the higher one the HD album thumbnail is passed as a
        // FileProvider Uri, and at the lower one as a plain path in shareData.
        for (int v : new int[]{654314752, 654314751}) {
            api = v;
            bridge().wxMusicShareMessage("wx", "url", "mp3", "T", "D", a, a, "S", "215", "17", "id", "A", "G", "timeline");
            SendMessageToWX.Req r = wx();
            var o = (WXMusicVideoObject) r.message.mediaObject;
            // Duration and issue date are passed as strings and arrive as int 215 and long 17; the
            // thumbnail is 150 wide and timeline is scene 1.
            assertEquals(List.of("url", "mp3", "S", "A", "G", 17L, "id", 215, "T", "D", a, 1, 150),
                List.of(o.musicUrl, o.musicDataUrl, o.singerName, o.albumName, o.musicGenre, o.issueDate, o.identification,
                o.duration, r.message.title, r.message.description, r.message.messageExt, r.scene, bmp(r.message.thumbData).getWidth()));
            assertEquals(v == 654314752 ? URI + "music_album.jpg" : shareData("music_album.jpg").getPath(), o.hdAlbumThumbFilePath);
            // The entry activity finishes after sending, so waiting for that lets the second round
            // start cleanly.
            waitFor(last::isFinishing);
        }
    }

    @Test
    public void withoutClients() {
        // api 0 makes the proxy report no WeChat client; with no DouYin package either, both
        // shares stop with a toast and hide the page's loading.
        api = 0;
        bridge().wxShareMessage("T", "D", "url", "0", "session", null, "wx");
        start(WXEntryActivity.class);
        assertEquals("您还未安装微信客户端！", ShadowToast.getTextOfLatestToast());
        bridge().douyinShareWebMesage("T", "D", "url", "img");
        assertNull(dy());
        assertEquals("您还未安装抖音客户端！", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("ZJJH.hideLoading()", "ZJJH.hideLoading()"), js());
    }

    @Test
    public void wxPayAndLogin() {
        bridge().wxPayRmb("pa", "pr", "pk", "n", "17", "sg", "wx2");
        PayReq q = wx();
        // The appId passed last becomes the PayReq's appId, and the other strings map one to one
        // onto its fields.
        assertEquals(List.of("wx2", "pa", "pr", "pk", "n", "17", "sg"),
            List.of(q.appId, q.partnerId, q.prepayId, q.packageValue, q.nonceStr, q.timeStamp, q.sign));
        reply(new PayResp(), 0);
        reply(new PayResp(), -2);
        bridge().wxSendAuth("wx");
        assertEquals("snsapi_userinfo", ((SendAuth.Req) wx()).scope);
        var ok = new SendAuth.Resp();
        ok.code = "c0de";
        reply(ok, 0);
        reply(new SendAuth.Resp(), -4);
        // A pay success answers 1 and a cancel 0; a login reply with a code passes it quoted, and
        // the -4 reply calls wxSendAuth with no argument.
        assertEquals(List.of("ZJJH.wxOnPayRmbSuccess(1)", "ZJJH.wxOnPayRmbSuccess(0)", "ZJJH.wxSendAuth('c0de')",
            "ZJJH.wxSendAuth()"), js());
    }

    @Test
    public void wxMessageHeldUntilLoaded() {
        // Before onLoadOver the message is held. Once loaded it goes out double-quoted, and a
        // later message goes out at once, single-quoted with its apostrophe escaped.
        assertEquals(List.of(), message("id=7"));
        bridge().onLoadOver();
        waitFor(() -> js().equals(List.of("ZJJH.onMessage(\"id=7\",1)")));
        assertEquals("ZJJH.onMessage('it\\'s',1)", message("it's").get(1));
    }

    static void install() {
        var p = new PackageInfo();
        // Installing the first package in DouYin's list lets the SDK find DouYin on the device.
        p.packageName = PACKAGES[0];
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(p);
    }

    /** Starts DouYinEntryActivity; the intent it sent DouYin, or null on hideLoading. */
    Intent dy() {
        // Records the script count so a new hideLoading can be told apart from earlier scripts.
        int n = js().size();
        start(DouYinEntryActivity.class);
        Intent[] i = new Intent[1];
        // Stops at whichever comes first, an intent started by the main activity or a new script;
        // any such intent must target DouYin's package.
        waitFor(() -> (i[0] = shadowOf(activity).getNextStartedActivity()) != null || js().size() > n);
        assertTrue(i[0] == null || i[0].getPackage().equals(PACKAGES[0]));
        return i[0];
    }

    File shareData(String name) {
        return new File(activity.getExternalFilesDir(null), "shareData/" + name);
    }

    @Test
    public void dyImageAndWebPageToContacts() throws Exception {
        install();
        bridge().douyinShareImageMesage(png());
        var i = dy();
        // An image share goes to contacts as one media path under the FileProvider, with the file
        // copied into shareData under a fixed name.
        assertEquals(List.of(ACTION_SHARE_TO_CONTACT, List.of(URI + "path_to_file.png"), true), List.of(i.getAction(),
            i.getStringArrayListExtra(EXTRA_MEDIA_PATHS), shareData("path_to_file.png").length() > 0));
        bridge().douyinShareWebMesage("T", "D", "url", "img");
        i = dy();
        assertEquals(List.of("url", "T", "D", "img"), List.of(i.getStringExtra(EXTRA_HTML), i.getStringExtra(EXTRA_HTML_TITLE),
            i.getStringExtra(EXTRA_HTML_DESC), i.getStringExtra(EXTRA_HTML_THUMB)));
    }

    @Test
    public void dyFilePublishedAndReply() throws Exception {
        install();
        // A 3-byte file is served as /v and shared as v.mp4; the copy in shareData must hold the
        // same bytes.
        Files.write(tmp.newFile("v").toPath(), new byte[]{1, 2, 3});
        bridge().douyinShareMessage("T", files.url() + "/v", "v.mp4", "video", "#t");
        var i = dy();
        assertEquals(List.of(ACTION_SHARE, List.of(URI + "v.mp4"), "video", "T", List.of("#t"), true), List.of(i.getAction(),
            i.getStringArrayListExtra(EXTRA_MEDIA_PATHS), i.getStringExtra(EXTRA_MEDIA_TYPE), i.getStringExtra(EXTRA_TITLE),
            i.getStringArrayListExtra(EXTRA_HASHTAGS), i.getBooleanExtra(EXTRA_PUBLISH, false)));
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(shareData("v.mp4").toPath()));
        for (String[] bad : new String[][]{{"/v", "../x.mp4"}, {"/none", "n.mp4"}}) { // name refused; 404
            bridge().douyinShareMessage("T", files.url() + bad[0], bad[1], "video", "#t");
            assertNull(dy());
        }
        // Two DouYin replies with error codes 0 and -2, which answer the page with 1 and 0.
        for (int code : new int[]{0, -2})
            Robolectric.buildActivity(DouYinEntryActivity.class, new Intent().putExtra(EXTRA_ERROR_CODE, code)).setup();
        // The two refused shares each add a hideLoading, and the successful share added no script.
        assertEquals(List.of("ZJJH.hideLoading()", "ZJJH.hideLoading()", "ZJJH.dyOnShareSuccess(1)", "ZJJH.dyOnShareSuccess(0)"), js());
    }
}
