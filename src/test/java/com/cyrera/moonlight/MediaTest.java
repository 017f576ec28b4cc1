package com.cyrera.moonlight;

import static android.Manifest.permission.*;
import static android.app.Activity.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.graphics.*;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import com.tencent.smtt.sdk.WebView;
import java.io.*;
import java.nio.file.Files;
import java.util.*;
import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;

/** Jobs 8 (image pick, web file input, camera) and 9 (save image / video). */
public class MediaTest extends AppTest {
    /**
     * Bytes served as a.jpg; the save test expects exactly these bytes in the gallery output
     * stream.
     */
    private static final byte[] MEDIA = "media bytes".getBytes();
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
    /**
     * Receives each value the app passes to the file-chooser callback, in order, including null
     * for a cancelled pick.
     */
    private final List<Uri> got = new ArrayList<>();

    @Override
    protected File serverRoot() { // the stub's data.json, plus a.jpg to download
        try {
            // Both files go into the TemporaryFolder, which the rule creates before the inherited
            // @Before calls serverRoot.
            Files.copy(new File(super.serverRoot(), "app/data/data.json").toPath(), new File(tmp.newFolder("app", "data"), "data.json").toPath());
            Files.write(tmp.newFile("a.jpg").toPath(), MEDIA);
            return tmp.getRoot();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private JsBridge start(String... granted) {
        app.grantPermissions(granted);
        return bridge();
    }

    private Uri chooser(int requestCode) { // checks the started image chooser, returns the camera's photo Uri
        waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult r = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, r.requestCode);
        assertEquals("image/*", ((Intent) r.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        return ((Intent) r.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0]).getParcelableExtra(MediaStore.EXTRA_OUTPUT);
    }

    /**
     * Opens the page's file input through the WebView's chrome client with got::add as its
     * callback, then returns the camera Uri from the chooser started with request code 1.
     */
    private Uri webInput(String... deniedFirst) {
        app.denyPermissions(deniedFirst);
        ((WebView) activity.findViewById(R.id.xwalkview)).getWebChromeClient().openFileChooser(got::add, "image/*", "");
        if (deniedFirst.length > 0) { // asked first, the input's own chooser opens once granted
            app.grantPermissions(deniedFirst);
            ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
            // A zero-filled result array marks every requested permission as granted, because
            // PERMISSION_GRANTED is 0.
            activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        }
        return chooser(1);
    }

    /**
     * A 3 x 2 PNG; its width of 3 lets the test recognise the image after the app re-encodes it.
     */
    private static byte[] png() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private Intent picked() {
        Uri uri = Uri.parse("content://media/external/images/media/5");
        // Registers the PNG under a media Uri so the app can open it through the content resolver,
        // as it would a gallery pick.
        shadowOf(activity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png()));
        return new Intent().setData(uri);
    }

    @Test
    public void pickedImageReachesThePageAndWebInputGetsUriOrNullOrCameraPhoto() throws IOException {
        // With all three permissions granted, openFileChooserImpl starts the image chooser with
        // request code 4 at once.
        start(CAMERA, WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE).openFileChooserImpl();
        shadowOf(activity.getPackageManager()).setSystemFeature("android.hardware.camera.any", true);
        chooser(4);
        Intent pick = picked();
        activity.onActivityResult(4, RESULT_OK, pick);
        String js = js().get(0), head = "ZJJH.renderImageSuccess('data:image/jpg;base64,";
        // The app re-encodes the pick as JPEG, so the base64 begins with /9j/, the encoding of
        // JPEG's leading bytes.
        assertTrue(js, js.startsWith(head + "/9j/") && js.endsWith("')"));
        // Cuts off the script prefix and the trailing two characters (the quote and the
        // parenthesis), then checks that the decoded image keeps width 3.
        byte[] jpg = Base64.decode(js.substring(head.length(), js.length() - 2), 0);
        assertEquals(3, BitmapFactory.decodeByteArray(jpg, 0, jpg.length).getWidth());

        // Three file-input rounds follow: a pick after camera was denied and then granted, a
        // cancelled pick, and a camera shot whose result carries no data.
        webInput(CAMERA);
        activity.onActivityResult(1, RESULT_OK, pick);
        webInput();
        activity.onActivityResult(1, RESULT_CANCELED, pick);
        Uri photo = webInput();
        try (OutputStream out = activity.getContentResolver().openOutputStream(photo)) {
            out.write(png()); // as the camera does
        }
        // With null data the app falls back to the photo it asked the camera to write, reported as
        // a file Uri under the external Pictures directory.
        activity.onActivityResult(1, RESULT_OK, null);
        File file = new File(activity.getExternalFilesDir("Pictures"), photo.getLastPathSegment());
        assertEquals(Arrays.asList(pick.getData(), null, Uri.fromFile(file)), got);
    }

    @Test
    public void savesImageThenVideoOnceStoragePermissionIsGranted() {
        JsBridge bridge = start();
        ShadowContentResolver resolver = shadowOf(activity.getContentResolver());
        ByteArrayOutputStream saved = new ByteArrayOutputStream(); // with no media provider the 1st insert gets id 1
        resolver.registerOutputStream(Uri.parse("content://media/external/images/media/1"), saved);
        // 2000 saves an image and 3000 a video; each round denies storage first, so the app must
        // request it with that code before downloading.
        for (int code : new int[] {2000, 3000}) {
            app.denyPermissions(WRITE_EXTERNAL_STORAGE);
            String url = server.url() + "/a.jpg";
            if (code == 2000) bridge.saveImage(url); else bridge.saveVideo(url, "clip");
            waitFor(() -> shadowOf(activity).getLastRequestedPermission().requestCode == code);
            assertEquals(WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
            app.grantPermissions(WRITE_EXTERNAL_STORAGE);
            activity.onRequestPermissionsResult(code, new String[] {WRITE_EXTERNAL_STORAGE}, new int[] {0});
            // code / 1000 - 1 is 1 after the image and 2 after the video, because js() returns
            // every hideLoading logged so far.
            waitFor(() -> js().equals(Collections.nCopies(code / 1000 - 1, "ZJJH.hideLoading()")));
            assertEquals(code == 2000 ? "图片已保存到相册" : "视频已保存到相册", ShadowToast.getTextOfLatestToast());
        }
        assertArrayEquals(MEDIA, saved.toByteArray());
        // The image is inserted under the URL's last segment as a JPEG in Pictures; the video
        // insert goes to Movies as mp4.
        assertEquals("_display_name=a.jpg mime_type=image/jpeg relative_path=Pictures", resolver.getInsertStatements().get(0).getContentValues().toString());
        assertTrue(resolver.getInsertStatements().get(1).getContentValues().toString().endsWith("mime_type=video/mp4 relative_path=Movies"));
    }
}
