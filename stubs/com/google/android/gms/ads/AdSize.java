// Stand-in for Google Mobile Ads' AdSize (the SDK is not served here).
package com.google.android.gms.ads;

public class AdSize {

    public static final int AUTO_HEIGHT = -2;

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
