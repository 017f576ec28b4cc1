/*
 * Stand-in for the DouYin open SDK (not served by any registry here): only the members the app
 * calls, written from its callers.
 */
package com.bytedance.sdk.open.aweme.base;

import java.util.ArrayList;

public class ImageObject implements MediaContent.IMediaObject {
    public ArrayList<String> mImagePaths;

    public String type() {
        return "image";
    }

    public ArrayList<String> paths() {
        return mImagePaths;
    }
}
