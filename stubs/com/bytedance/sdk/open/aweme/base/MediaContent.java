/*
 * Stand-in for the DouYin open SDK (not served by any registry here): only the members the app
 * calls, written from its callers.
 */
package com.bytedance.sdk.open.aweme.base;

/** The media of a share: an ImageObject or a VideoObject. */
public class MediaContent {
    public IMediaObject mMediaObject;

    public interface IMediaObject {
        /** The media type the DouYin app is told: "image" or "video". */
        String type();

        java.util.ArrayList<String> paths();
    }
}
