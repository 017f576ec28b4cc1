/*
 * Stand-in for the DouYin open SDK (not served by any registry here): only the members the app
 * calls, written from its callers.
 */
package com.bytedance.sdk.open.aweme.share;

import com.bytedance.sdk.open.aweme.base.MediaContent;
import com.bytedance.sdk.open.aweme.base.ShareParam;
import com.bytedance.sdk.open.aweme.common.model.BaseReq;

import java.util.ArrayList;

public class Share {
    /** Publishes an image or video on DouYin. */
    public static class Request extends BaseReq {
        public MediaContent mMediaContent;
        public boolean newShare;
        public ShareParam shareParam;
        public ArrayList<String> mHashTagList;
        public boolean shareToPublish;
    }
}
