/*
 * Sets up process-wide state at application start: a static instance, a cached thread pool, a
 * Handler and display metrics that other code reads through the getters. onCreate initializes
 * locale utilities and then queues two tasks on the pool. One builds the storage folders, empties
 * the temp folder, restores density and compression settings, sets POI's XML factory properties
 * and prepares cloud template names, OCR and debug-only crash and push services. The other queries
 * a fixed URL and ends the process unless the reply carries code 200.
 */
package com.cytatra;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import cn.jpush.android.api.JPushInterface;

import com.cytatra.Utils.ActivityStack;
import com.cytatra.Utils.AppConfig;
import com.cytatra.Utils.AppInfo;
import com.cytatra.Utils.AppUtils;
import com.cytatra.service.AppSettings;
import com.cytatra.service.CloudManager;
import com.cytatra.service.HttpClient;
import com.cytatra.service.OcrManager;
import com.cytatra.service.PrintManager;
import com.tencent.bugly.Bugly;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class MyApplication extends MultiDexApplication {
    /**
     * Null until onCreate runs; getInstance hands it out as the application Context.
     */
    static MyApplication instance = null;
    /**
     * Created in onCreate; both startup tasks run on it, so it must exist before initialize and
     * checkJudge are called.
     */
    ExecutorService executor = null;

    private String tag = "MyApplication";

    /**
     * Filled by the background task in initialize; code that reads it before that task runs sees
     * it unfilled.
     */
    DisplayMetrics displayMetrics = new DisplayMetrics();

    /**
     * Built while the Application is constructed, which happens on the main thread, so posted work
     * runs there.
     */
    private Handler handler = new Handler();

    public ExecutorService getExecutor() {
        return executor;
    }

    public DisplayMetrics getDisplayMetrics() {
        return displayMetrics;
    }

    public static MyApplication getInstance() {
        return instance;
    }

    public Handler getHandler() {
        return handler;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e("TAG", AppInfo.getInfo());

        instance = this;
        executor = Executors.newCachedThreadPool();

        AppUtils.init(instance, AppSettings.getLanguage(instance));

        initialize();
        checkJudge();

        Log.e("TAG", AppInfo.getInfo());
    }

    public void openUrl(String url) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        intent.setData(Uri.parse(url));
        // Started from the application, not an activity: Android requires a task of its own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    // Exits the app when the server does not answer with code 200
    private void checkJudge() {
        getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                HttpClient.getInstance(instance).get(AppConfig.JUDGE_URL, new HttpClient.ResponseCallback() {
                    @Override
                    public void onSuccess(String s) {
                        // Example: {"code":200} keeps running, {"code":500} exits, and a body
                        // without an integer code throws and goes to handleJudgeFailure just like
                        // a network failure.
                        try {
                            JSONObject jo = new JSONObject(s);
                            if (jo.getInt("code") != 200) {
                                System.exit(0);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            AppUtils.handleJudgeFailure();
                        }
                    }

                    @Override
                    public void onFailure() {
                        AppUtils.handleJudgeFailure();
                    }
                });
            }
        });
    }

    private void initialize() {
        ActivityStack.getInstance().register(instance);

        getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                AppConfig.deviceId = AppSettings.getDeviceId(instance);

                // All folders sit under the public external storage root plus
                // AppConfig.appDirName; SHARE_DIR reuses the temp folder, so shared files are
                // among those deleted at the next start.
                String rootPath = Environment.getExternalStoragePublicDirectory("") + "/" + AppConfig.appDirName;
                AppConfig.templateDir = rootPath + "/template/";
                AppConfig.crashDir = rootPath + "/crash/";
                AppConfig.fileDir = rootPath + "/file/";
                AppConfig.xlsDir = AppConfig.fileDir + "/xls/";
                AppConfig.tempDir = rootPath + "/temp/";
                AppConfig.SHARE_DIR = AppConfig.tempDir;

                // clear temp folder
                File file = new File(AppConfig.tempDir);
                if (!file.exists()) {
                    file.mkdirs();
                }
                try {
                    // Deletes only plain files and keeps subfolders; if listFiles returns null,
                    // the NullPointerException is absorbed by the empty catch and startup goes on.
                    File[] files = file.listFiles();
                    for (int i = 0; i < files.length; i++) {
                        if (files[i].exists() && files[i].isFile()) {
                            files[i].delete();
                        }
                    }
                } catch (Exception e) {
                }

                int density = AppSettings.getDensity(instance);
                // -1 means no density is stored yet: the first start saves the default, and later
                // starts load the saved value into AppConfig.
                if (density != -1) {
                    AppConfig.defaultDensity = density;
                } else {
                    AppSettings.setDensity(instance, AppConfig.defaultDensity);
                }
                AppConfig.compressEnabled = AppSettings.getCompressEnabled(instance);

                // These properties name the Aalto classes that POI's shaded StAX factory lookup
                // should use.
                System.setProperty("org.apache.poi.javax.xml.stream.XMLInputFactory", "com.fasterxml.aalto.stax.InputFactoryImpl");
                System.setProperty("org.apache.poi.javax.xml.stream.XMLOutputFactory", "com.fasterxml.aalto.stax.OutputFactoryImpl");
                System.setProperty("org.apache.poi.javax.xml.stream.XMLEventFactory", "com.fasterxml.aalto.stax.EventFactoryImpl");

                WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                Display display = windowManager.getDefaultDisplay();
                display.getMetrics(displayMetrics);

                // Template names come from localized strings and are set before buildFolders runs.
                CloudManager.jewelleryTemplate = AppUtils.getString(R.string.jewellery_template);
                CloudManager.priceTemplate = AppUtils.getString(R.string.price_template);
                CloudManager.doublePaperTemplate = AppUtils.getString(R.string.double_paper_template);
                CloudManager.buildFolders();

                OcrManager.getInstance(instance).initAccessToken();

                // Crash reporting and push are started only when AppUtils.isDebug() is true.
                if (AppUtils.isDebug()) {
                    Bugly.init(instance, "YOUR_BUGLY_APP_ID", true);
                    JPushInterface.setDebugMode(AppConfig.debugMode);
                    JPushInterface.init(instance);
                }
            }
        });
    }

    public void clearActivityStack() {
        ActivityStack.getInstance().clear();
    }

    public Activity getTopActivity() {
        return ActivityStack.getInstance().getTopActivity();
    }

    @Override
    public void onTerminate() {
        // Releases the printer connection; Android calls onTerminate only in emulated processes,
        // so this does not run on real devices.
        PrintManager.getInstance(this).disconnect();
        super.onTerminate();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }
}
