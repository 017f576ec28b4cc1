/*
 * Stand-in for the DouYin open SDK (not served by any registry here): only the members the app
 * calls, written from its callers.
 */
package com.bytedance.sdk.open.aweme.common.model;

/** DouYin's reply to a share: errorCode 0 is success. */
public class BaseResp {
    public int errorCode;
}
