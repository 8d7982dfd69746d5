// Stand-in for the TakePhoto library (com.jph.takephoto, as the app calls it under obfuscated
// names): TResult, what a take reports.
package com.jph.takephoto.b;

/** TResult. */
public class j {
    private final TImage image;

    public j(TImage image) {
        this.image = image;
    }

    /** getImage(); null when nothing was taken. */
    public TImage b() {
        return image;
    }
}
