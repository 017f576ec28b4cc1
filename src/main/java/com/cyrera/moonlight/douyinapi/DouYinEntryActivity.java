/*
 * Shares links, images and videos to the Douyin app through its open SDK, driven by intent extras.
 * onCreate hands the launching intent to the SDK, checks that the app is installed, then branches
 * on KEY_TYPE. A link is shared on the main thread, while media types start networkTask on a
 * background thread and finish the activity at once. That thread downloads the media into
 * shareData under the external files directory and sends it as a FileProvider URI or an absolute
 * path. Outcomes reach the page through JavaScript run by the application.
 */
package com.cyrera.moonlight.douyinapi;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.bytedance.sdk.open.aweme.base.ImageObject;
import com.bytedance.sdk.open.aweme.base.MediaContent;
import com.bytedance.sdk.open.aweme.base.ShareParam;
import com.bytedance.sdk.open.aweme.base.TitleObject;
import com.bytedance.sdk.open.aweme.base.VideoObject;
import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler;
import com.bytedance.sdk.open.aweme.common.model.BaseReq;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;
import com.bytedance.sdk.open.aweme.share.Share;
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory;
import com.bytedance.sdk.open.douyin.ShareToContact;
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;
import com.bytedance.sdk.open.douyin.model.ContactHtmlObject;
import com.cyrera.moonlight.JHApplication;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

public class DouYinEntryActivity  extends Activity implements IApiEventHandler {
    /**
     * Used on every exit path to run page JavaScript, which either hides the loading state or
     * reports the share result.
     */
    private JHApplication application;

    public static final String KEY_IMAGE_URL = "key_image_url";

    public static final String KEY_SHARE_FILE_URL = "key_share_file_url";//分享文件
    public static final String KEY_SHARE_FILE_NAME = "key_share_file_name";//分享文件名
    public static final String KEY_SHARE_TYPE = "key_share_file_type";//分享文件类型 video  image
    public static final String KEY_SHARE_TITLE = "key_share_title";//分享标题
    public static final String KEY_SHARE_TAG = "key_share_tag";//分享标签

    /**
     * onCreate acts on "web_page", "image", "imageToPublish" and "share". networkTask sends only
     * "image" to sendImage, so both other media types go to sendShare.
     */
    public static final String KEY_TYPE = "key_type";
    public static final String KEY_WEBPAGE_TITLE = "key_webpage_title";
    public static final String KEY_WEBPAGE_DESC = "key_webpage_desc";
    public static final String KEY_WEBPAGE_URL = "key_webpage_url";
    public static final String KEY_WEBPAGE_MODE = "key_webpage_mode";
    public static final String KEY_WEBPAGE_IMGEURL = "key_webpage_imageurl";
    public static final String KEY_WEBPAGE_TARGET = "key_webpage_target";
    DouYinOpenApi douYinOpenApi;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        application = ((JHApplication)getApplication());
        douYinOpenApi = DouYinOpenApiFactory.create(this);
        // The SDK gets the launching intent with this activity as handler, so a result carried by
        // that intent is delivered to onResp.
        douYinOpenApi.handleIntent(this.getIntent(), this);
        // When the app is missing, no share is attempted: the page's loading state is hidden and
        // the activity closes.
        if (!douYinOpenApi.isAppInstalled()){
            Toast.makeText(this, "您还未安装抖音客户端！", Toast.LENGTH_SHORT).show();
            application.runJavascript("ZJJH.hideLoading()");
            finish();
        }else{
            String strType = getIntent().getStringExtra(KEY_TYPE);
            // A null or unrecognised type starts nothing and does not call finish.
            if("web_page".equals(strType)) {
                //分享内容:图片
                String mSmallImage = getIntent().getStringExtra(KEY_WEBPAGE_IMGEURL);
                //分享网页链接
                String mUrl = getIntent().getStringExtra(KEY_WEBPAGE_URL);
                //分享文字,不能超过160字
                String mDesc = getIntent().getStringExtra(KEY_WEBPAGE_DESC);
                //分享标题
                String mTitle = getIntent().getStringExtra(KEY_WEBPAGE_TITLE);

                sendWebPage(mTitle, mDesc, mUrl, mSmallImage);

            }else if("image".equals(strType)){
                // finish runs while the thread keeps working; the thread still reads this
                // activity's intent and fields after the activity has closed.
                Thread thread = new Thread(networkTask);
                thread.start();
                finish();
            }else if("imageToPublish".equals(strType)){
                Thread thread = new Thread(networkTask);
                thread.start();
                finish();
            }else if("share".equals(strType)){
                Thread thread = new Thread(networkTask);
                thread.start();
                finish();
            }
        }
    }

    /**
     * Each run happens on a new Thread, so Looper.prepare is called once per thread. A looper is
     * needed because Toast.makeText fails on a thread without one. strType is non-null here
     * because onCreate starts this task only for known types.
     */
    Runnable networkTask = new Runnable() {
        @Override
        public void run() {
            Looper.prepare();
            String strType = getIntent().getStringExtra(KEY_TYPE);
            if(strType.equals("image")){
                sendImage();
            }else{
                sendShare();
            }
            // The toasts need the looper running; it ends once they have had their time on screen.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Looper.myLooper().quitSafely();
                }
            }, 5000);
            // Blocks until the delayed quitSafely fires, so the thread lives about 5000 ms after
            // the share call returns.
            Looper.loop();
        }
    };

@Override
    public void onReq(BaseReq baseReq) {}

    /**
     * 分享图片给好友
     */
    public void sendImage(){
        // The outer catch turns any unexpected exception into a toast and hides the page's loading
        // state.
        try{
            String strUrl = getIntent().getStringExtra(KEY_IMAGE_URL);

            Bitmap bitmap;
            try {
                URL url = new URL(strUrl);
                   /* 打开URL连接 */
                URLConnection connection = url.openConnection();
                /*设置超时时间*/
                connection.setReadTimeout(5000);
                /* 打开网络输入流 */
                InputStream inputStream = connection.getInputStream();
                // decodeStream returns null when the bytes are not a decodable image; that case
                // falls through to the else branch below.
                bitmap = BitmapFactory.decodeStream(inputStream);
                inputStream.close();
            } catch (IOException e) {
                Toast.makeText(DouYinEntryActivity.this, "网络好像出现问题了...", Toast.LENGTH_SHORT).show();
                application.runJavascript("ZJJH.hideLoading()");
                return;
            }

            if (bitmap != null) {
                File mShareImgFile = null;
                ArrayList<String> imgList = new ArrayList<String>();
                // mkdirs on a missing path creates shareData plus a directory named like the file.
                // The delete then removes that empty directory, or an older file, so shareData
                // exists and the output path is free.
                File file = new File(getExternalFilesDir(null)+"/shareData/path_to_file.png");
                if (!file.exists()) {
                    file.mkdirs();
                }
                if (file.exists()) file.delete();
                try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                    // Every call writes the same fixed file, so each share overwrites the previous
                    // image.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                    fileOutputStream.flush();
                    // Set only after the write succeeds. An IOException leaves it null, which the
                    // check below reports.
                    mShareImgFile = file;
                } catch (IOException e) {
                }

                if(mShareImgFile==null){
                    Toast.makeText(DouYinEntryActivity.this, "网络好像出现问题了...", Toast.LENGTH_SHORT).show();
                    application.runJavascript("ZJJH.hideLoading()");
                    return;
                }

                // The content URI is used only when the SDK accepts FileProvider and the device
                // runs Android 7.0 (API 24) or later. Otherwise the absolute file path is sent.
                if (douYinOpenApi.isShareSupportFileProvider() && Build.VERSION.SDK_INT >=  Build.VERSION_CODES.N) {
                    // 该分享为分享图片给一个或者多个抖音好友
                    String path = getFileUri(file);
                    imgList.add(path);
                    ShareToContact.Request request = new ShareToContact.Request();
                    ImageObject imageObject = new ImageObject();
                    imageObject.mImagePaths = imgList;
                    MediaContent mediaContent = new MediaContent();
                    mediaContent.mMediaObject = imageObject;
                    request.mMediaContent = mediaContent;

                    if (douYinOpenApi.isAppSupportShareToContacts()) { //判断抖音是否支持发送给联系人
                        douYinOpenApi.shareToContacts(request);
                    }else{
                        Toast.makeText(DouYinEntryActivity.this, "当前抖音版本不支持", Toast.LENGTH_LONG).show();
                        application.runJavascript("ZJJH.hideLoading()");
                    }

                }else{
                    if (douYinOpenApi.isAppSupportShareToContacts()) { //判断抖音是否支持发送给联系人
                        String path = file.getPath();
                        imgList.add(path);
                        ShareToContact.Request request = new ShareToContact.Request();
                        // 本地图片或缩略图一定要传绝对路径，不要直接传content类型
                        ImageObject imageObject = new ImageObject();
                        imageObject.mImagePaths = imgList;
                        MediaContent mediaContent = new MediaContent();
                        mediaContent.mMediaObject = imageObject;
                        request.mMediaContent = mediaContent;
                        douYinOpenApi.shareToContacts(request);
                    }else{
                        Toast.makeText(DouYinEntryActivity.this, "当前抖音版本不支持", Toast.LENGTH_LONG).show();
                        application.runJavascript("ZJJH.hideLoading()");
                    }
                }
            } else {
                // Reached when the download worked but decoding produced no bitmap.
                Toast.makeText(DouYinEntryActivity.this, "分享类容错误...", Toast.LENGTH_SHORT).show();
                application.runJavascript("ZJJH.hideLoading()");
            }
        }catch (Exception e){
            e.printStackTrace();
            Toast.makeText(DouYinEntryActivity.this, "分享错误...", Toast.LENGTH_SHORT).show();
            application.runJavascript("ZJJH.hideLoading()");
        }
    }

    public void sendShare(){
        //分享文件下载地址。
        String  strShareFileUrl = getIntent().getStringExtra(KEY_SHARE_FILE_URL);
        //分享文件名。
        String strShareFileName = getIntent().getStringExtra(KEY_SHARE_FILE_NAME);
        //分享文件类型。image video
        String strShareType = getIntent().getStringExtra(KEY_SHARE_TYPE);
        //分享标题。
        String strShareTitle = getIntent().getStringExtra(KEY_SHARE_TITLE);
        //分享带#标签。
        String strShareTag = getIntent().getStringExtra(KEY_SHARE_TAG);

        //文件下载到本地。
        File file = saveFile(strShareFileUrl, strShareFileName);
        // saveFile returns null when the name resolves outside shareData or the download fails.
        if(file==null){
            Toast.makeText(DouYinEntryActivity.this, "当前抖音版本不支持", Toast.LENGTH_LONG).show();
            application.runJavascript("ZJJH.hideLoading()");
            return;
        }
        final ArrayList<String> mediaPathList = new ArrayList<String>();
        if (douYinOpenApi.isShareSupportFileProvider() && Build.VERSION.SDK_INT >=  Build.VERSION_CODES.N) {
            // android 7.0以上建议使用最新的fileProvider
            // 自己的包名 + ".fileprovider"
            String path = getFileUri(file);
            mediaPathList.add(path);
        } else {
            String path = file.getPath();
            mediaPathList.add(path);
        }
        Share.Request request = new Share.Request();
        // 分享到抖音需要的内容
        if (strShareType.equals("image")) {
            ImageObject imageObject = new ImageObject();
            imageObject.mImagePaths = mediaPathList;
            MediaContent mediaContent = new MediaContent();
            mediaContent.mMediaObject = imageObject;
            request.mMediaContent = mediaContent;
        } else {
            VideoObject videoObject = new VideoObject();
            videoObject.mVideoPaths = mediaPathList;
            MediaContent mediaContent = new MediaContent();
            mediaContent.mMediaObject = videoObject;
            request.mMediaContent = mediaContent;
        }
        // 分享到抖音需要的内容
        if(!"".equals(strShareTitle)){
            request.newShare = true;
            ShareParam shareParam = new ShareParam();
            TitleObject titleObject = new TitleObject();
            titleObject.title = strShareTitle;
            shareParam.titleObject = titleObject;
            request.shareParam = shareParam;
        }
        // The tag follows the same empty-versus-null rule, and the list always holds exactly that
        // one tag.
        if(!"".equals(strShareTag)){
            ArrayList<String> tagList = new ArrayList<String>(); // #话题列表
            tagList.add(strShareTag);
            request.mHashTagList = tagList;
        }
        // 是否直接分享到抖音发布页，默认分享到编辑页
        if (douYinOpenApi.isAppSupportShareToPublish()) {
            request.shareToPublish = true;
        }
        douYinOpenApi.share(request);
        finish();
    }

    /**
     * 下载文件到本地shareData目录
     */
    public  File saveFile(String fileUrl,String fileName)
    {
        // Returns the downloaded file. Returns null when the name escapes shareData or when any
        // URL or IO step fails; those exceptions are only printed.
        File file = null;
        try {
            File pic = new File(getExternalFilesDir(null)+"/shareData/"+fileName);
            // The base path ends with a separator so a sibling folder such as shareDataX cannot
            // pass the prefix test. For example, a name of "../a.mp4" resolves to files/a.mp4,
            // fails the test and returns null.
            String basePath = new File(getExternalFilesDir(null)+"/shareData").getCanonicalPath() + File.separator;
            if (!pic.getCanonicalPath().startsWith(basePath)) {
                return null;
            }
            URL url = new URL(fileUrl);  // 构造URL
            HttpURLConnection con = (HttpURLConnection) url.openConnection();  // 打开连接
            // A failed connection throws before any file is touched. An HTTP error status makes
            // getInputStream throw below, which also ends in null.
            con.connect();
            // This is the same mkdirs-then-delete step as in sendImage: it leaves shareData in
            // place and clears the target path.
            if (!pic.exists()) {
                pic.mkdirs();
            }
            if (pic.exists()) pic.delete();
            file = new File(getExternalFilesDir(null)+"/shareData/"+fileName);
            try (FileOutputStream  out = new FileOutputStream(file);
                    InputStream is = con.getInputStream()) {
                // read blocks until at least one byte arrives or returns -1 at end of stream, so
                // the loop copies the whole body in chunks of up to 1024 bytes. Both streams close
                // on exit.
                byte[] bs = new byte[1024];   // 1K的数据缓冲
                int len;  // 读取到的数据长度
                while ((len = is.read(bs)) > 0) {
                    out.write(bs, 0, len);
                }
            }
            return file;
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public String getFileUri(File file) {
        // getUriForFile throws IllegalArgumentException if the file lies outside the paths
        // configured for this authority.
        Uri uri = FileProvider.getUriForFile(this, "com.cyrera.moonlight.fileprovider", file);
        // Read access is granted to two package names, so either Douyin app can open the content
        // URI.
        grantUriPermission("com.ss.android.ugc.aweme", uri,
                Intent.FLAG_GRANT_READ_URI_PERMISSION);
        grantUriPermission("com.ss.android.ugc.aweme.lite", uri,
                Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return uri.toString();
    }

    /**
     * 分享链接给好友
     * @param blogTitle
     * @param blogDescription
     * @param blogUrl
     * @param imageUrl
     */
    public void sendWebPage(String blogTitle,String blogDescription,String blogUrl,String imageUrl) {
        // Runs on the main thread with no download, because the thumbnail goes as a URL. The
        // activity finishes whether or not the share was sent.
        ContactHtmlObject mediaObject = new ContactHtmlObject();// 添加h5链接。
        mediaObject.setHtml(blogUrl);
        mediaObject.setDiscription(blogDescription);
        mediaObject.setTitle(blogTitle);
        mediaObject.setThumbUrl(imageUrl);
        ShareToContact.Request req = new ShareToContact.Request();
        req.htmlObject = mediaObject;
        if (douYinOpenApi.isAppSupportShareToContacts()) { //判断抖音是否支持发送给联系人
            douYinOpenApi.shareToContacts(req);
        }else{
            Toast.makeText(DouYinEntryActivity.this, "当前抖音版本不支持", Toast.LENGTH_LONG).show();
            application.runJavascript("ZJJH.hideLoading()");
        }
        finish();
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // An errorCode of 0 reports 1 to the page; any other code reports 0. The activity closes
        // in both cases.
        if (baseResp.errorCode == 0) {
            Toast.makeText(DouYinEntryActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
            application.runJavascript("ZJJH.dyOnShareSuccess(1)");
        }else{
            Toast.makeText(DouYinEntryActivity.this, "分享失败", Toast.LENGTH_SHORT).show();
            application.runJavascript("ZJJH.dyOnShareSuccess(0)");
        }
        finish();
    }

    /**
     * Intents the SDK cannot parse are ignored here, and onCreate continues with its type branch.
     */
    @Override
    public void onErrorIntent(Intent intent) {

    }
}
