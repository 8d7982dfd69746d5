/*
 * Gives the OCR picture a fixed path and creates its folder if it is missing.
 */
package com.cytatra.Utils;

import android.content.Context;

import java.io.File;

/**
 * The project's own file helpers (not commons-io).
 */
public class FileUtils {
    /** Where the OCR camera writes its picture and OCR reads it: a JPEG in the temp folder. */
    public static File getTempImageFile(Context context) {
        // Before tempDir is set, the app's cache folder is used instead.
        File dir = AppConfig.tempDir != null ? new File(AppConfig.tempDir) : context.getCacheDir();
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The name never changes, so each new picture replaces the last one.
        return new File(dir, "ocr_image.jpg");
    }
}
