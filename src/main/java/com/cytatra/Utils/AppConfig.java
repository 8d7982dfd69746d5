/*
 * Static settings shared across the app: server addresses, storage folders, print defaults,
 * run-time switches and request codes. The fields are mutable statics that other classes read
 * directly, so a change is seen everywhere at once. The folder fields stay null until something
 * assigns them. TEMPLATE_URL and JUDGE_URL are built from BASE_URL once, when the class loads, so
 * pointing BASE_URL elsewhere later leaves them unchanged unless they are reassigned too.
 */
package com.cytatra.Utils;

/**
 * App-wide settings. The addresses and the directories are not final: the directories are set at
 * start-up (MyApplication.initialize) and a test may point the addresses elsewhere.
 */
public class AppConfig {
    /** Log/debug switch of the build. */
    public static boolean DEBUG = false;
    /** Debug switch the user turns on at run time (long-press on the home screen's label name). */
    public static boolean debugMode = false;

    /** The app's server, ending with "/". */
    public static String BASE_URL = "http://127.0.0.1:8765/app/";
    /** Where the template files are served from, ending with "/". */
    public static String TEMPLATE_URL = BASE_URL + "template/";
    /** The licence check asked at every start (MyApplication.checkJudge). */
    public static String JUDGE_URL = BASE_URL + "judge";

    /** Root folder name on external storage. */
    public static String appDirName = "Cytatra";
    /** Label and template root (labels are saved under templateDir + CloudManager folder + "/"). */
    public static String templateDir;
    /**
     * Folder for crash logs; CrashHandler writes nothing while it is null.
     */
    public static String crashDir;
    public static String fileDir;
    public static String xlsDir;
    /** Cleared of plain files at every start. */
    public static String tempDir;
    /** Copies made for sharing; they live in the temp folder. */
    public static String SHARE_DIR;

    public static String deviceId;

    /** Compress pictures picked for a label; loaded from AppSettings at start-up. */
    public static boolean compressEnabled = true;

    /** Print darkness written as default when none is stored. */
    public static int defaultDensity = 8;
    /** 0 = P58 (384 dots), 5 = P80 (576 dots). */
    public static int printMode = 0;
    /** true = feed paper after each label. */
    public static boolean paperMode = false;

    public static String vendorName = "示例科技";

    /**
     * Request codes for activity results; distinct values let the result handler tell a scan from
     * a picked file.
     */
    public static final int REQUEST_CODE_SCAN = 1201;
    public static final int REQUEST_FILE = 1202;
}
