/*
 * Stand-in for the DouYin open SDK (not served by any registry here): only the members the app
 * calls, written from its callers.
 */
package com.bytedance.sdk.open.douyin.model;

/** A web page sent to contacts. */
public class ContactHtmlObject {
    private String html;
    private String discription;
    private String title;
    private String thumbUrl;

    public void setHtml(String html) {
        this.html = html;
    }

    public void setDiscription(String discription) {
        this.discription = discription;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public String getHtml() {
        return html;
    }

    public String getDiscription() {
        return discription;
    }

    public String getTitle() {
        return title;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }
}
