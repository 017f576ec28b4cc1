package com.cyrera.moonlight;

/**
 * 服务端版本信息（data.json）
 */
public class Version {
    public boolean clear;      // 是否清缓存
    public int code;           // 版本号，比本地新时清缓存
    public boolean debug;      // 是否加载调试页面
    public String url;         // 页面地址
    public String url_debug;   // 调试页面地址
}
