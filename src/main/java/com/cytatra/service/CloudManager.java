/*
 * Gathers template access behind one singleton. Local label folders are scanned on the app
 * executor and turned into TemplateItems. Server files and uploads go through HttpClient, with a
 * CloudCallback adapted by forward. The system and cloud group lists are stored as JSON in
 * AppSettings, and storing one also tells the single registered listener of that kind once
 * extractKeys yields the group names. The static captions depend on MyApplication setting the
 * three kind names and then calling buildFolders; before that, FOLDER_NAMES and
 * FALLBACK_GROUP_NAMES are null.
 */
package com.cytatra.service;

import android.content.Context;

import com.cytatra.MyApplication;
import com.cytatra.R;
import com.cytatra.Utils.AppUtils;
import com.cytatra.Utils.AppConfig;
import com.cytatra.Utils.LabelJsonUtil;
import com.cytatra.model.TemplateItem;

import org.apache.commons.io.FileUtils;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Templates: the label folders on this device, the template files and group lists of the
 * server (system groups and the user's cloud groups, both kept in the settings), and the upload
 * of a saved label into a cloud group.
 */
public class CloudManager {
    /**
     * Localized names of the template kinds, set by MyApplication at start-up; buildFolders
     * then builds the captions from them.
     */
    public static String jewelleryTemplate;
    public static String priceTemplate;
    public static String doublePaperTemplate;

    /**
     * The label folders under AppConfig.templateDir. The first one is where labels are saved by
     * default, and where imported templates go.
     */
    public static final String[] FOLDERS = {"default", "jewellery", "price", "double_paper"};
    /**
     * Captions of FOLDERS, index for index (the Save-As chooser and the tabs of the "saved" page).
     */
    public static String[] FOLDER_NAMES;
    /**
     * Tabs of the system page before the server has sent its groups.
     */
    public static String[] FALLBACK_GROUP_NAMES;

    /**
     * The server endpoint (under AppConfig.BASE_URL) that takes an uploaded label.
     */
    public static final String UPLOAD_ENDPOINT = "uploadTemp";

    /**
     * Settings keys of the two group lists, read and written through the generic AppSettings
     * calls.
     */
    private static final String KEY_SYSTEM_TEMPLATES = "systemTemplateJson";
    private static final String KEY_USER_TEMPLATES = "userTemplateJson";

    public interface CloudCallback {
        /**
         * The answer of the server; called only when one came.
         */
        void onSuccess(String content);

        /**
         * Called last, whatever happened.
         */
        void onComplete();
    }

    public interface TemplateListCallback {
        void onLoaded(List<TemplateItem> items);
    }

    public interface SystemTemplatesCallback {
        void onLoaded(String[] names, String json);
    }

    public interface UserTemplatesCallback {
        void onLoaded(String[] names, String json);
    }

    /**
     * One instance for the process. Its context is the application context from the latest
     * getInstance call, so the singleton holds no activity.
     */
    private static CloudManager instance;
    private Context context;
    private SystemTemplatesCallback systemTemplatesCallback;
    private UserTemplatesCallback userTemplatesCallback;

    private CloudManager() {
    }

    public static synchronized CloudManager getInstance(Context context) {
        if (instance == null) {
            instance = new CloudManager();
        }
        instance.context = context.getApplicationContext();
        return instance;
    }

    /**
     * Builds the captions from the template names; runs once those are set.
     */
    public static void buildFolders() {
        // Reads the kind names at call time: if they are still null the captions hold nulls, and a
        // later call rebuilds both arrays.
        FOLDER_NAMES = new String[]{AppUtils.getString(R.string.default_folder), jewelleryTemplate, priceTemplate, doublePaperTemplate};
        FALLBACK_GROUP_NAMES = new String[]{jewelleryTemplate, priceTemplate, doublePaperTemplate};
    }

    /**
     * Fetches a template file. The callback is told on the UI thread.
     */
    public void download(String url, final CloudCallback callback) {
        // The same forward adapter serves downloads and uploads, so both report the same way.
        HttpClient.getInstance(context).get(url, forward(callback));
    }

    /** Hands a server answer on: onSuccess with the body, then onComplete; a failure only completes. */
    private static HttpClient.ResponseCallback forward(final CloudCallback callback) {
        return new HttpClient.ResponseCallback() {
            @Override
            public void onSuccess(String result) {
                // onSuccess runs before onComplete, so work done on completion sees the handled
                // result.
                callback.onSuccess(result);
                callback.onComplete();
            }

            @Override
            public void onFailure() {
                // A failure skips onSuccess; callers learn of it only by onComplete arriving
                // without it.
                callback.onComplete();
            }
        };
    }

    /**
     * The content of a server template downloaded before (kept in the settings under its
     * address), or null.
     */
    public String loadTemplateContent(Context context, String key) {
        // The settings key is the template address: key "label7.json" is read under
        // AppConfig.TEMPLATE_URL followed by "label7.json". The context given here is used, not
        // the stored one.
        return AppSettings.getString(AppConfig.TEMPLATE_URL + key, context);
    }

    /**
     * Reads the label files of a folder on the executor, newest first; files that are not labels
     * are left out. An item's key and path are the file's absolute path, its content the file.
     */
    public void loadTemplateList(final String dirPath, final TemplateListCallback callback, final List<String> selectedKeys) {
        MyApplication.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                List<TemplateItem> items = new ArrayList<>();
                // listFiles gives null for a missing or unreadable folder; the callback then gets
                // an empty list.
                File[] files = new File(dirPath).listFiles();
                if (files != null) {
                    Arrays.sort(files, new Comparator<File>() {
                        @Override
                        public int compare(File a, File b) {
                            // Later modification times sort first; equal times fall back to name
                            // order, so the order stays stable between loads.
                            int byTime = Long.compare(b.lastModified(), a.lastModified());
                            return byTime != 0 ? byTime : a.getName().compareTo(b.getName());
                        }
                    });
                    for (File file : files) {
                        // Subfolders are skipped, not scanned.
                        if (!file.isFile()) {
                            continue;
                        }
                        try {
                            String content = FileUtils.readFileToString(file, "utf8");
                            // A file that cannot be read or is not a JSON object throws here and
                            // is dropped by the catch below; the rest of the folder still loads.
                            JSONObject label = new JSONObject(content);
                            TemplateItem item = new TemplateItem();
                            item.setPath(file.getAbsolutePath());
                            item.setKey(file.getAbsolutePath());
                            item.setName(label.optString("labelName", file.getName()));
                            // Sizes are truncated, so 40.9 becomes 40; a missing size gives 0.
                            item.setWidth((int) label.optDouble("width", 0));
                            item.setHeight((int) label.optDouble("height", 0));
                            item.setImageBase64(label.optString("labelViewBack", null));
                            item.setContent(content);
                            // Keys are absolute paths, so selectedKeys must hold absolute paths to
                            // mark anything.
                            item.setSelected(selectedKeys != null && selectedKeys.contains(item.getKey()));
                            items.add(item);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Runs on the executor thread, unlike download, so a callback touching views must
                // switch to the UI thread itself.
                callback.onLoaded(items);
            }
        });
    }

    /**
     * The callback is told each time new system groups are stored; it replaces the one before.
     */
    public void setSystemTemplatesCallback(SystemTemplatesCallback callback) {
        systemTemplatesCallback = callback;
    }

    /**
     * The callback is told each time new user groups are stored; it replaces the one before.
     */
    public void setUserTemplatesCallback(UserTemplatesCallback callback) {
        userTemplatesCallback = callback;
    }

    /**
     * The system groups, [{"group": ["id", ...]}, ...], or null.
     */
    public String getSystemTemplateJson() {
        return AppSettings.getString(KEY_SYSTEM_TEMPLATES, context);
    }

    public void setSystemTemplateJson(String json) {
        AppSettings.put(KEY_SYSTEM_TEMPLATES, json, context);
        // The JSON is stored even when extractKeys returns null, but then the listener is not
        // told.
        String[] names = LabelJsonUtil.extractKeys(json);
        if (names != null && systemTemplatesCallback != null) {
            systemTemplatesCallback.onLoaded(names, json);
        }
    }

    /**
     * The user's cloud groups, in the shape of the system groups, or null.
     */
    public String getCloudData() {
        return AppSettings.getString(KEY_USER_TEMPLATES, context);
    }

    public void saveCloudData(String json) {
        AppSettings.put(KEY_USER_TEMPLATES, json, context);
        // Same as setSystemTemplateJson, for the user groups and their listener.
        String[] names = LabelJsonUtil.extractKeys(json);
        if (names != null && userTemplatesCallback != null) {
            userTemplatesCallback.onLoaded(names, json);
        }
    }

    /**
     * Sends a saved label and the user's groups, in which -1000 marks the place of the new
     * template. The server's answer goes to the callback (code, and content = the new groups).
     */
    public void uploadData(String labelPath, String categoriesJson, final CloudCallback callback) {
        // The label's file name is sent as the upload name alongside its path, and the reply is
        // adapted by forward like a download.
        HttpClient.getInstance(context).uploadFile(AppConfig.BASE_URL + UPLOAD_ENDPOINT, categoriesJson,
                new File(labelPath).getName(), labelPath, forward(callback));
    }
}
