/*
 * Pay-result entry point reusing WXEntryActivity's request and response handling.
 */
package com.cyrera.moonlight.wxapi;

public class WXPayEntryActivity extends WXEntryActivity {
}
