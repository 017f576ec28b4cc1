/*
 * Stand-in for the DouYin open SDK (not served by any registry here): only the members the app
 * calls, written from its callers. The DouYin app counts as installed when the package manager
 * knows one of its packages; a share starts that app with the request's content in an intent, and
 * the app's reply reaches the caller as an intent carrying EXTRA_ERROR_CODE.
 */
package com.bytedance.sdk.open.douyin;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.bytedance.sdk.open.aweme.base.MediaContent;
import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;
import com.bytedance.sdk.open.aweme.share.Share;
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;

public class DouYinOpenApiFactory {

    public static final String[] PACKAGES = {"com.ss.android.ugc.aweme", "com.ss.android.ugc.aweme.lite"};
    public static final String ACTION_SHARE = "com.bytedance.sdk.open.douyin.SHARE";
    public static final String ACTION_SHARE_TO_CONTACT = "com.bytedance.sdk.open.douyin.SHARE_TO_CONTACT";
    public static final String EXTRA_CALLER = "douyin.caller";
    public static final String EXTRA_MEDIA_TYPE = "douyin.media_type";
    public static final String EXTRA_MEDIA_PATHS = "douyin.media_paths";
    public static final String EXTRA_TITLE = "douyin.title";
    public static final String EXTRA_HASHTAGS = "douyin.hashtags";
    public static final String EXTRA_PUBLISH = "douyin.publish";
    public static final String EXTRA_HTML = "douyin.html";
    public static final String EXTRA_HTML_TITLE = "douyin.html_title";
    public static final String EXTRA_HTML_DESC = "douyin.html_desc";
    public static final String EXTRA_HTML_THUMB = "douyin.html_thumb";
    public static final String EXTRA_ERROR_CODE = "douyin.error_code";

    public static DouYinOpenApi create(final Activity activity) {
        return new DouYinOpenApi() {
            private String installedPackage() {
                for (String p : PACKAGES) {
                    try {
                        activity.getPackageManager().getPackageInfo(p, 0);
                        return p;
                    } catch (PackageManager.NameNotFoundException e) {
                        // not this one
                    }
                }
                return null;
            }

            public boolean handleIntent(Intent intent, IApiEventHandler handler) {
                if (intent == null || !intent.hasExtra(EXTRA_ERROR_CODE)) {
                    return false;
                }
                BaseResp resp = new BaseResp();
                resp.errorCode = intent.getIntExtra(EXTRA_ERROR_CODE, -1);
                handler.onResp(resp);
                return true;
            }

            public boolean isAppInstalled() {
                return installedPackage() != null;
            }

            // In this stub this check and the two after it only test whether a DouYin package is
            // installed, unlike the public SDK, which also checks whether the installed app's
            // version supports the feature.
            public boolean isShareSupportFileProvider() {
                return isAppInstalled();
            }

            public boolean isAppSupportShareToContacts() {
                return isAppInstalled();
            }

            public boolean isAppSupportShareToPublish() {
                return isAppInstalled();
            }

            public boolean share(Share.Request request) {
                Intent intent = newIntent(ACTION_SHARE, request.mMediaContent);
                if (intent == null) {
                    return false;
                }
                if (request.shareParam != null && request.shareParam.titleObject != null) {
                    intent.putExtra(EXTRA_TITLE, request.shareParam.titleObject.title);
                }
                intent.putStringArrayListExtra(EXTRA_HASHTAGS, request.mHashTagList);
                intent.putExtra(EXTRA_PUBLISH, request.shareToPublish);
                activity.startActivity(intent);
                return true;
            }

            public boolean shareToContacts(ShareToContact.Request request) {
                Intent intent = newIntent(ACTION_SHARE_TO_CONTACT, request.mMediaContent);
                if (intent == null) {
                    return false;
                }
                if (request.htmlObject != null) {
                    intent.putExtra(EXTRA_HTML, request.htmlObject.getHtml());
                    intent.putExtra(EXTRA_HTML_TITLE, request.htmlObject.getTitle());
                    intent.putExtra(EXTRA_HTML_DESC, request.htmlObject.getDiscription());
                    intent.putExtra(EXTRA_HTML_THUMB, request.htmlObject.getThumbUrl());
                }
                activity.startActivity(intent);
                return true;
            }

            private Intent newIntent(String action, MediaContent content) {
                String p = installedPackage();
                if (p == null) {
                    return null;
                }
                Intent intent = new Intent(action).setPackage(p);
                intent.putExtra(EXTRA_CALLER, activity.getComponentName());
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                if (content != null && content.mMediaObject != null) {
                    intent.putExtra(EXTRA_MEDIA_TYPE, content.mMediaObject.type());
                    intent.putStringArrayListExtra(EXTRA_MEDIA_PATHS, content.mMediaObject.paths());
                }
                return intent;
            }
        };
    }
}
