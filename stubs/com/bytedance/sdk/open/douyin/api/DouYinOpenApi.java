/*
 * Stand-in for the DouYin open SDK (not served by any registry here): only the members the app
 * calls, written from its callers.
 */
package com.bytedance.sdk.open.douyin.api;

import android.content.Intent;

import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler;
import com.bytedance.sdk.open.aweme.share.Share;
import com.bytedance.sdk.open.douyin.ShareToContact;

public interface DouYinOpenApi {
    /** Passes a reply intent from DouYin to the handler; false when the intent is no reply. */
    boolean handleIntent(Intent intent, IApiEventHandler handler);

    boolean isAppInstalled();

    boolean isShareSupportFileProvider();

    boolean isAppSupportShareToContacts();

    boolean isAppSupportShareToPublish();

    boolean share(Share.Request request);

    boolean shareToContacts(ShareToContact.Request request);
}
