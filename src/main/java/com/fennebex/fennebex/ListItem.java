/*
 * A mutable holder for one image url. It is null until setUrl is called.
 */
package com.fennebex.fennebex;

/**
 * One image of a gallery: its url.
 */
public class ListItem {
    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
