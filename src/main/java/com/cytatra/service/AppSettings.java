/*
 * Wraps every persisted preference of the app behind static getters and setters over one private
 * SharedPreferences file, each with its own default. Every call resolves the file through prefs,
 * so the context passed in matters only when no application instance exists yet. Writes use apply,
 * which updates the in-memory values at once and writes to disk in the background, so a read right
 * after a write sees the new value. The few methods that read and then write are synchronized, so
 * their increments and one-time creation cannot race with each other within this class.
 */
package com.cytatra.service;

import android.content.Context;
import android.content.SharedPreferences;

import com.cytatra.MyApplication;
import com.cytatra.R;

import java.util.Locale;
import java.util.UUID;

/**
 * The app's stored settings, in one SharedPreferences file. Typed calls take (Context[, value]);
 * the generic ones take (key, [value,] Context).
 */
public class AppSettings {
    /**
     * The file name; changing it abandons every stored value.
     */
    private static final String PREFS_NAME = "app_settings";

    private static final String KEY_LANGUAGE = "language";
    private static final String KEY_DEVICE_ID = "deviceId";
    private static final String KEY_DENSITY = "density";
    private static final String KEY_CONCENTRATION = "concentration";
    private static final String KEY_PRINTER_MODEL = "printerModel";
    private static final String KEY_COMPRESS = "compressEnabled";
    private static final String KEY_LABEL_WIDTH = "labelWidth";
    private static final String KEY_LABEL_HEIGHT = "labelHeight";
    private static final String KEY_PAPER_TOTAL = "paperTotal";
    private static final String KEY_PAPER_ALREADY = "paperAlready";
    private static final String KEY_BT_NAME = "bluetoothName";
    private static final String KEY_BT_ADDRESS = "bluetoothAddress";
    private static final String KEY_LAST_LABEL_PATH = "lastLabelPath";
    private static final String KEY_LABEL_NAME_NUMBER = "labelNameNumber";
    private static final String KEY_SAVED_LABELS = "savedLabels";
    private static final String KEY_PRINT_NUMBER = "printNumber";
    private static final String KEY_PRINT_TYPE = "printType";
    private static final String KEY_PUSH_CONTENT = "pushContent";
    private static final String KEY_SELECTED_TEMPLATE = "selectedTemplateName";
    /**
     * Prepended to a request URL to make the key of its cached answer, which keeps cache entries
     * apart from the fixed keys above.
     */
    private static final String PREFIX_TEMPLATE_CACHE = "templates:";

    /** Default label size in mm, {width, height}. */
    public static final int DEFAULT_LABEL_WIDTH = 40;
    public static final int DEFAULT_LABEL_HEIGHT = 30;
    /** Default print-head concentration (0-255), as in LabelView. */
    public static final int DEFAULT_CONCENTRATION = 128;

    /** The running application's file (a context kept from an earlier application is not used). */
    private static SharedPreferences prefs(Context context) {
        // Uses the given context's application context only while MyApplication has no instance;
        // once that instance exists, the passed context is never touched.
        Context app = MyApplication.getInstance() != null ? MyApplication.getInstance() : context.getApplicationContext();
        return app.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    // ---- generic ----

    public static String getString(String key, Context context) {
        // Generic keys share the file with the typed ones, so a generic key must not equal a typed
        // key: reading a value through the wrong type throws ClassCastException.
        return prefs(context).getString(key, null);
    }

    public static boolean getBoolean(String key, Context context) {
        return prefs(context).getBoolean(key, false);
    }

    /**
     * Storing null removes the key, so the next getString returns null.
     */
    public static void put(String key, String value, Context context) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static void put(String key, boolean value, Context context) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    // ---- language ----

    /** Language code as in SettingMainFragment.toLanguageCode; unset = the device language. */
    public static int getLanguage(Context context) {
        // The device-derived code is only the default. It is recomputed on every call until
        // setLanguage stores a value, and the locale is not saved here.
        return prefs(context).getInt(KEY_LANGUAGE, systemLanguage());
    }

    /**
     * Codes are stored as given; none is checked against the mapping in systemLanguage.
     */
    public static void setLanguage(Context context, int code) {
        prefs(context).edit().putInt(KEY_LANGUAGE, code).apply();
    }

    private static int systemLanguage() {
        Locale locale = Locale.getDefault();
        String lang = locale.getLanguage();
        if ("zh".equals(lang)) {
            String country = locale.getCountry();
            // Chinese splits on region or script: Taiwan, Hong Kong, Macau or the Hant script give
            // 2, and any other Chinese gives 0.
            return ("TW".equals(country) || "HK".equals(country) || "MO".equals(country) || "Hant".equals(locale.getScript())) ? 2 : 0;
        }
        if ("ja".equals(lang)) return 4;
        if ("ko".equals(lang)) return 5;
        if ("fr".equals(lang)) return 6;
        if ("es".equals(lang)) return 7;
        // Every language not matched above gets 1.
        return 1;
    }

    // ---- device ----

    /** Made once and kept. */
    public static synchronized String getDeviceId(Context context) {
        // Synchronized so two first calls cannot each make and store a different id; apply makes
        // the stored id visible to the next read at once.
        String id = prefs(context).getString(KEY_DEVICE_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs(context).edit().putString(KEY_DEVICE_ID, id).apply();
        }
        return id;
    }

    // ---- printing ----

    /** -1 when unset. */
    public static int getDensity(Context context) {
        return prefs(context).getInt(KEY_DENSITY, -1);
    }

    public static void setDensity(Context context, int density) {
        prefs(context).edit().putInt(KEY_DENSITY, density).apply();
    }

    /**
     * The black/white threshold (0-255) of printing: the settings page edits it, new labels start
     * with it, and a label's own value is saved back as the default.
     */
    public static int getConcentration(Context context) {
        return prefs(context).getInt(KEY_CONCENTRATION, DEFAULT_CONCENTRATION);
    }

    public static void saveConcentration(Context context, int concentration) {
        prefs(context).edit().putInt(KEY_CONCENTRATION, concentration).apply();
    }

    /** 0 = auto (default), 1 = TSC, 2 = ESC. */
    public static int getPrinterModel(Context context) {
        return prefs(context).getInt(KEY_PRINTER_MODEL, 0);
    }

    public static void setPrinterModel(Context context, int model) {
        prefs(context).edit().putInt(KEY_PRINTER_MODEL, model).apply();
    }

    public static String getBluetoothName(Context context) {
        // Null until a printer name has been stored.
        return prefs(context).getString(KEY_BT_NAME, null);
    }

    public static void setBluetoothName(Context context, String name) {
        prefs(context).edit().putString(KEY_BT_NAME, name).apply();
    }

    public static String getBluetoothAddress(Context context) {
        return prefs(context).getString(KEY_BT_ADDRESS, null);
    }

    public static void setBluetoothAddress(Context context, String address) {
        prefs(context).edit().putString(KEY_BT_ADDRESS, address).apply();
    }

    // ---- paper counters ----

    /** 0 when unset. */
    public static int getPaperTotal(Context context) {
        return prefs(context).getInt(KEY_PAPER_TOTAL, 0);
    }

    /** A new roll: the total is set and nothing of it is used yet. */
    public static void setPaperTotal(Context context, int total) {
        // Both keys change in one edit, so no reader sees the new total with the old count.
        prefs(context).edit().putInt(KEY_PAPER_TOTAL, total).putInt(KEY_PAPER_ALREADY, 0).apply();
    }

    /** Labels printed since the total was set. */
    public static int getPaperAlready(Context context) {
        return prefs(context).getInt(KEY_PAPER_ALREADY, 0);
    }

    /** Counts printed labels. */
    public static synchronized void addPaperUsed(Context context, int count) {
        // A read-modify-write: with 5 already used and a count of 3, the new value is 8.
        prefs(context).edit().putInt(KEY_PAPER_ALREADY, getPaperAlready(context) + count).apply();
    }

    public static int getPaperSurplus(Context context) {
        // Not clamped: a total of 100 with 120 printed gives -20, and with no total set the result
        // is minus the count.
        return getPaperTotal(context) - getPaperAlready(context);
    }

    // ---- photo compression ----

    public static boolean getCompressEnabled(Context context) {
        // Compression is on until turned off.
        return prefs(context).getBoolean(KEY_COMPRESS, true);
    }

    public static void setCompressEnabled(Context context, boolean enabled) {
        prefs(context).edit().putBoolean(KEY_COMPRESS, enabled).apply();
    }

    // ---- labels ----

    /** {width, height} in mm of a new label; 40 x 30 by default. */
    public static Integer[] getDefaultLabelSize(Context context) {
        SharedPreferences p = prefs(context);
        // Each dimension falls back on its own, so a width stored without a height gives {width,
        // 30}.
        return new Integer[]{p.getInt(KEY_LABEL_WIDTH, DEFAULT_LABEL_WIDTH), p.getInt(KEY_LABEL_HEIGHT, DEFAULT_LABEL_HEIGHT)};
    }

    public static void setDefaultLabelSize(Context context, int width, int height) {
        // Both dimensions are written in one edit.
        prefs(context).edit().putInt(KEY_LABEL_WIDTH, width).putInt(KEY_LABEL_HEIGHT, height).apply();
    }

    /** Path of the label saved last (shown on the home screen); null when none. */
    public static String getLastLabelPath(Context context) {
        return prefs(context).getString(KEY_LAST_LABEL_PATH, null);
    }

    /** null forgets it. */
    public static void setLastLabelPath(Context context, String path) {
        prefs(context).edit().putString(KEY_LAST_LABEL_PATH, path).apply();
    }

    /** Name for an unnamed label: the prefix and a running number. */
    public static String getDefaultLabelName(Context context) {
        // Reading does not advance the number; nextDefaultLabelName must be called after a name is
        // used. When unset the name ends in 1, and after one advance it ends in 2.
        return context.getString(R.string.default_label_prefix) + prefs(context).getInt(KEY_LABEL_NAME_NUMBER, 1);
    }

    public static synchronized void nextDefaultLabelName(Context context) {
        SharedPreferences p = prefs(context);
        // The default of 1 here matches the reader's, so the first advance stores 2.
        p.edit().putInt(KEY_LABEL_NAME_NUMBER, p.getInt(KEY_LABEL_NAME_NUMBER, 1) + 1).apply();
    }

    // ---- fast print ----

    /** Comma-joined slot keys; null when never saved. */
    public static String getSavedLabels(Context context) {
        return prefs(context).getString(KEY_SAVED_LABELS, null);
    }

    public static void saveLabels(Context context, String labels) {
        prefs(context).edit().putString(KEY_SAVED_LABELS, labels).apply();
    }

    public static int getPrintNumber(Context context) {
        // One copy when unset.
        return prefs(context).getInt(KEY_PRINT_NUMBER, 1);
    }

    public static void savePrintNumber(Context context, int number) {
        prefs(context).edit().putInt(KEY_PRINT_NUMBER, number).apply();
    }

    public static int getPrintType(Context context) {
        // Unset means PrintManager.TYPE_ORDINARY.
        return prefs(context).getInt(KEY_PRINT_TYPE, PrintManager.TYPE_ORDINARY);
    }

    public static void savePrintType(Context context, int type) {
        prefs(context).edit().putInt(KEY_PRINT_TYPE, type).apply();
    }

    // ---- server data ----

    /** Last announcement shown; null when none. */
    public static String getPushContent(Context context) {
        return prefs(context).getString(KEY_PUSH_CONTENT, null);
    }

    public static void setPushContent(Context context, String content) {
        prefs(context).edit().putString(KEY_PUSH_CONTENT, content).apply();
    }

    public static String getSelectedTemplateName(Context context) {
        return prefs(context).getString(KEY_SELECTED_TEMPLATE, null);
    }

    public static void setSelectedTemplateName(Context context, String name) {
        prefs(context).edit().putString(KEY_SELECTED_TEMPLATE, name).apply();
    }

    /** Templates list answered for a request URL; null when none. */
    public static String getCachedTemplates(String url, Context context) {
        // Each request URL has its own entry: the answer for URL u is stored under "templates:"
        // followed by u.
        return prefs(context).getString(PREFIX_TEMPLATE_CACHE + url, null);
    }

    public static void cacheTemplates(String url, String json, Context context) {
        prefs(context).edit().putString(PREFIX_TEMPLATE_CACHE + url, json).apply();
    }
}
