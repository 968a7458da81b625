/*
 * An immutable stream entry, a URL and an optional User-Agent, made Serializable so that a
 * channel's list can travel in an Intent extra.
 */
package com.zenteria.tv3lpc.droid2019.model;

import java.io.Serializable;

public class VideoItem implements Serializable {

    private final String url;
    private final String userAgent;

    public VideoItem(String url, String userAgent) {
        this.url = url;
        this.userAgent = userAgent;
    }

    public String getUrl() {
        return url;
    }

    // null when none
    public String getUserAgent() {
        return userAgent;
    }
}
