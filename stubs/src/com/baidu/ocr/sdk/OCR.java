// Stand-in for the Baidu OCR SDK (com.baidu.ocr.sdk.OCR): the text recognition service. A working
// replacement: general text recognition runs Debian's `tesseract` (package tesseract-ocr, English
// data) as a process on the image file, off the main thread, and answers the lines it read on the
// main thread; onError when it fails. The token (sign-in part) is a plain stand-in.
package com.baidu.ocr.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;
import com.baidu.ocr.sdk.model.GeneralBasicParams;
import com.baidu.ocr.sdk.model.GeneralResult;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class OCR {
    private static OCR instance;

    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private OCR() {
    }

    public static synchronized OCR getInstance() {
        if (instance == null) {
            instance = new OCR();
        }
        return instance;
    }

    /** Sign-in: answers a token at once. */
    public void initAccessToken(OnResultListener<AccessToken> listener, Context context) {
        // Answers at once on the calling thread with a random token and ignores the context. The
        // real Baidu SDK fetches its access token from Baidu's cloud service over the network.
        listener.onResult(new AccessToken(UUID.randomUUID().toString()));
    }

    public void recognizeGeneralBasic(final GeneralBasicParams params, final OnResultListener<GeneralResult> listener) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final GeneralResult result = new GeneralResult(readLines(params));
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onResult(result);
                        }
                    });
                } catch (final OCRError error) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onError(error);
                        }
                    });
                }
            }
        });
    }

    /** The non-empty lines tesseract reads in the image, in reading order. */
    private static List<String> readLines(GeneralBasicParams params) throws OCRError {
        File image = params.getImageFile();
        if (image == null || !image.isFile()) {
            throw new OCRError("image file not found: " + image);
        }
        // Runs the local tesseract program with English data on the image file. The real SDK sends
        // the image to Baidu's cloud recognition service instead, so the lines read and the
        // languages supported can differ.
        List<String> command = new ArrayList<>();
        command.add("tesseract");
        command.add(image.getAbsolutePath());
        command.add("stdout");
        command.add("-l");
        command.add("eng");
        if (params.isDetectDirection()) {
            command.add("--psm");
            command.add("1");
        }
        File errors = null;
        try {
            errors = File.createTempFile("tesseract", ".log");
            Process process = new ProcessBuilder(command).redirectError(errors).start();
            process.getOutputStream().close();
            String text = readAll(process.getInputStream());
            int exit = process.waitFor();
            if (exit != 0) {
                throw new OCRError("tesseract failed (" + exit + "): "
                        + new String(Files.readAllBytes(errors.toPath()), StandardCharsets.UTF_8).trim());
            }
            List<String> lines = new ArrayList<>();
            for (String line : text.split("\n")) {
                line = line.trim();
                if (!line.isEmpty()) {
                    lines.add(line);
                }
            }
            return lines;
        } catch (IOException e) {
            throw new OCRError("cannot run tesseract: " + e.getMessage(), e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new OCRError("interrupted", e);
        } finally {
            if (errors != null) {
                errors.delete();
            }
        }
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        try {
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        } finally {
            in.close();
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
