/*
 * Writes one log file per reported failure, holding the time, a device summary and the stack
 * trace. The single instance's lock makes writers take turns. A missing folder, or a file that
 * cannot be opened, ends in a null return rather than an exception.
 */
package com.cytatra.crash;

import android.util.Log;

import com.cytatra.Utils.AppConfig;
import com.cytatra.Utils.AppInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;

/**
 * Writes crash logs into AppConfig.crashDir.
 */
public class CrashHandler {
    private static final CrashHandler instance = new CrashHandler();

    public static CrashHandler getInstance() {
        return instance;
    }

    /**
     * A failure while saving or loading a label: the time, the device and the stack trace go to
     * crashDir/json_crash_<time>.log. Returns the file, or null when it could not be written.
     */
    public synchronized File saveJsonCrashLog(Exception e) {
        // crashDir stays null until start-up sets it, so nothing can be written before then.
        if (AppConfig.crashDir == null) {
            return null;
        }
        File dir = new File(AppConfig.crashDir);
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        long now = System.currentTimeMillis();
        File file = new File(dir, "json_crash_" + now + ".log");
        Writer writer = null;
        try {
            // UTF-8 is named explicitly so the text does not depend on the device's default
            // charset.
            writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
            PrintWriter printer = new PrintWriter(writer);
            printer.println(AppInfo.formatTime(now));
            printer.println(AppInfo.getInfo());
            e.printStackTrace(printer);
            // The output is flushed before returning, so the file is complete even if closing
            // fails afterwards.
            printer.flush();
            return file;
        } catch (Exception ex) {
            Log.e("CrashHandler", "crash log not written", ex);
            return null;
        } finally {
            // Closing the outer writer also closes the file stream beneath it; an error while
            // closing is ignored because the log has already been flushed.
            if (writer != null) {
                try {
                    writer.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
