/*
 * Stand-in for the DouYin open SDK (not served by any registry here): only the members the app
 * calls, written from its callers.
 */
package com.bytedance.sdk.open.aweme.base;

public class ShareParam {
    public TitleObject titleObject;
}
