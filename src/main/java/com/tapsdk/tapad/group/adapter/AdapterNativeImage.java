/*
 * An image's URL with its width and height in ints, fixed at construction. Nothing checks that the
 * values are positive.
 */
package com.tapsdk.tapad.group.adapter;

public class AdapterNativeImage {
    private final String url;
    private final int width;
    private final int height;

    public AdapterNativeImage(String url, int width, int height) {
        this.url = url;
        this.width = width;
        this.height = height;
    }

    public String getUrl() {
        return url;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
