// Stand-in for the TakePhoto library (com.jph.takephoto, as the app calls it under obfuscated
// names): CropOptions, how a picked picture is cropped.
package com.jph.takephoto.b;

/** CropOptions. */
public class a_2 {
    private final boolean withOwnCrop;

    private a_2(boolean withOwnCrop) {
        this.withOwnCrop = withOwnCrop;
    }

    /** true: the library's own crop screen; false: the host's crop action. */
    public boolean isWithOwnCrop() {
        return withOwnCrop;
    }

    /** CropOptions.Builder. */
    public static class a_3 {
        private boolean withOwnCrop;

        /** setWithOwnCrop(boolean). */
        public a_3 a(boolean withOwnCrop) {
            this.withOwnCrop = withOwnCrop;
            return this;
        }

        /** create(). */
        public a_2 a() {
            return new a_2(withOwnCrop);
        }
    }
}
