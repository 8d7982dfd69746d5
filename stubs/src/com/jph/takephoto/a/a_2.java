// Stand-in for the TakePhoto library (com.jph.takephoto, as the app calls it under obfuscated
// names): CompressConfig, the limits a picked picture is compressed to.
package com.jph.takephoto.a;

/** CompressConfig: the largest file size in bytes and the largest side in pixels. */
public class a_2 {
    private final int maxSize;
    private final int maxPixel;

    private a_2(int maxSize, int maxPixel) {
        this.maxSize = maxSize;
        this.maxPixel = maxPixel;
    }

    public int getMaxSize() {
        return maxSize;
    }

    public int getMaxPixel() {
        return maxPixel;
    }

    /** CompressConfig.Builder. */
    public static class a_3 {
        private int maxSize = 100 * 1024;
        private int maxPixel = 1200;

        /** setMaxSize(bytes). */
        public a_3 a(int maxSize) {
            this.maxSize = maxSize;
            return this;
        }

        /** setMaxPixel(px), the longer side. */
        public a_3 b(int maxPixel) {
            this.maxPixel = maxPixel;
            return this;
        }

        /** create(). */
        public a_2 a() {
            return new a_2(maxSize, maxPixel);
        }
    }
}
