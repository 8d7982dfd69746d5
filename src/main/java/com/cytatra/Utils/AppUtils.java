/*
 * Collects static helpers the screens share: applying and switching the UI language, showing
 * toasts from any thread, posting to the main handler, unit conversion, geometry and input checks.
 * init must run first, because getString, isNetworkAvailable and the null-context fallbacks read
 * the stored application context. The language code is kept both here, for feature checks, and as
 * a Locale on LocaleContextWrapper and as the JVM default. Thread hops go through MyApplication's
 * handler when the application exists, otherwise through a new handler on the main looper.
 */
package com.cytatra.Utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PointF;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.cytatra.Activity.MainActivity;
import com.cytatra.MyApplication;
import com.cytatra.R;
import com.cytatra.service.AppSettings;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * App-wide helpers: language, messages, the main thread, sizes and small checks.
 */
public class AppUtils {
    /**
     * The application context, so holding it statically keeps no screen alive; null until init.
     */
    private static Context appContext;
    /** The language code in use (see toLocale). */
    private static int language = 1;

    /** Keeps the application context and applies the stored language. */
    public static void init(Context context, int languageCode) {
        // A context may answer null for getApplicationContext, in which case the given one is kept
        // instead.
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        applyLanguage(languageCode);
    }

    /**
     * The language codes of the settings page: 0 zh-CN, 1 en, 2 zh-TW, 4 ja, 5 ko, 6 fr, 7 es.
     * Others fall back to English.
     */
    static Locale toLocale(int code) {
        // Code 3 and any unknown value fall to English, e.g. toLocale(3) is Locale.ENGLISH.
        switch (code) {
            case 0:
                return Locale.SIMPLIFIED_CHINESE;
            case 2:
                return Locale.TRADITIONAL_CHINESE;
            case 4:
                return Locale.JAPANESE;
            case 5:
                return Locale.KOREAN;
            case 6:
                return Locale.FRENCH;
            case 7:
                // Spanish has no Locale constant, so it is built from its language code.
                return new Locale("es");
            default:
                return Locale.ENGLISH;
        }
    }

    private static void applyLanguage(int code) {
        language = code;
        // The wrapper's locale feeds getString below; Locale.setDefault also switches every
        // default-locale formatter to the new language.
        LocaleContextWrapper.locale = toLocale(code);
        Locale.setDefault(LocaleContextWrapper.locale);
    }

    /** Stores the language, applies it, and restarts the screens so they show it. */
    public static void changeLanguage(Context context, int code) {
        // The choice is stored first, so a restart from this point on still starts in the new
        // language.
        AppSettings.setLanguage(context, code);
        applyLanguage(code);
        Context app = context.getApplicationContext();
        // Existing screens were built in the old language, so all are finished and MainActivity
        // starts a fresh task; NEW_TASK is needed because the start uses the application context,
        // and CLEAR_TASK removes anything left in the old task.
        MyApplication.getInstance().clearActivityStack();
        Intent intent = new Intent(app, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        app.startActivity(intent);
    }

    /** A string in the chosen language. */
    public static String getString(int resId) {
        // The application context is wrapped on every call, so the string follows the chosen
        // language rather than the system one.
        return LocaleContextWrapper.wrapWithLocale(appContext).getString(resId);
    }

    /**
     * The licence check got no usable answer: the user is told that the app could not be verified.
     * The app goes on, and nothing counts as verified.
     */
    public static void handleJudgeFailure() {
        showToast(appContext, getString(R.string.app_not_verified));
    }

    public static boolean isDebug() {
        return AppConfig.DEBUG;
    }

    /** The upgrade check (Bugly Beta) works only where Bugly was started, see MyApplication. */
    public static boolean canCheckUpgrade() {
        return isDebug();
    }

    /** The after-sale phone line is a domestic one: offered in Simplified Chinese. */
    public static boolean isAfterSaleEnabled() {
        return language == 0;
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An empty name when the package manager does not know this package.
            return "";
        }
    }

    /** The system page of this app's settings (to grant a refused permission). */
    public static Intent getAppSettingsIntent(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    public static boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network gives null, which counts as offline; a network that is still
        // connecting also answers false.
        return info != null && info.isConnected();
    }

    // ---- messages and the main thread ----

    /** A short message; may be called from any thread. A null context uses the application. */
    public static void showToast(Context context, final String text) {
        // Empty or null text shows nothing, so callers may pass a message that might be missing.
        if (text == null || text.length() == 0) {
            return;
        }
        final Context ctx = context != null ? context : appContext;
        if (ctx == null) {
            return;
        }
        Runnable show = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ctx, text, Toast.LENGTH_SHORT).show();
            }
        };
        // A toast needs a Looper thread, so on the main thread it shows at once and elsewhere it
        // is posted to the main handler.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            runOnUiThread(show);
        }
    }

    /** Shown where the system is too old for a feature (letter spacing needs API 21). */
    public static void showVersionNotSupported(Context context) {
        showToast(context, (context != null ? context : appContext).getString(R.string.version_not_supported));
    }

    private static Handler handler() {
        MyApplication app = MyApplication.getInstance();
        // Before MyApplication exists, a fresh main-looper handler is used, so posting still works
        // early in start-up.
        return app != null ? app.getHandler() : new Handler(Looper.getMainLooper());
    }

    /** Posts to the main handler of MyApplication. */
    public static void runOnUiThread(Runnable runnable) {
        handler().post(runnable);
    }

    public static void postDelayed(Runnable runnable, long delayMillis) {
        handler().postDelayed(runnable, delayMillis);
    }

    public static void removeCallbacks(Runnable runnable) {
        handler().removeCallbacks(runnable);
    }

    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View focus = activity.getCurrentFocus();
        if (focus == null) {
            // With nothing focused, the decor view still supplies the window token the input
            // manager needs.
            focus = activity.getWindow().getDecorView();
        }
        if (imm != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /** Turns an arrow from one angle to the other and keeps it there. */
    public static void rotateArrow(View view, float fromDegrees, float toDegrees) {
        RotateAnimation animation = new RotateAnimation(fromDegrees, toDegrees,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(200);
        // The pivot is the view's centre; fillAfter keeps the view drawn at the end angle after
        // the 200 ms turn, while the view's own rotation property is not changed.
        animation.setFillAfter(true);
        view.startAnimation(animation);
    }

    // ---- numbers and geometry ----

    public static float dpToPx(Context context, float dp) {
        // E.g. 20 dp on a density 2.0 screen gives 40 px; a null context uses the application's
        // display metrics.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                (context != null ? context : appContext).getResources().getDisplayMetrics());
    }

    /** Rounded to two decimals (spacing steps of 0.01 mm, lengths of 0.1 mm). */
    public static float roundFloat(float value) {
        // E.g. 1.236 × 100 = 123.6, which rounds to 124 and gives 1.24.
        return Math.round(value * 100f) / 100f;
    }

    /** The point turned about the origin by the given degrees. */
    public static PointF rotatePoint(PointF origin, PointF point, double degrees) {
        double rad = Math.toRadians(degrees);
        double dx = point.x - origin.x;
        double dy = point.y - origin.y;
        // Standard rotation of the offset from origin: with origin (0,0), point (1,0) and 90
        // degrees, x ≈ 0 and y = 1, which is a clockwise turn on a y-down screen.
        float x = (float) (origin.x + dx * Math.cos(rad) - dy * Math.sin(rad));
        float y = (float) (origin.y + dx * Math.sin(rad) + dy * Math.cos(rad));
        return new PointF(x, y);
    }

    /** Note the order: y before x. */
    public static boolean isPointInRect(float y, float x, RectF rect, Context context) {
        // The arguments are swapped back into contains(x, y); a null rectangle holds no point.
        return rect != null && rect.contains(x, y);
    }

    /** Every element is there and not blank. */
    public static boolean isNotEmpty(Object[] values) {
        if (values == null) {
            return false;
        }
        // An empty array has no blank element and answers true; each element is checked through
        // toString, e.g. {"a", " "} gives false.
        for (Object value : values) {
            if (value == null || value.toString().trim().length() == 0) {
                return false;
            }
        }
        return true;
    }

    /** A serial base: a whole number or a time in AppInfo's format. */
    public static boolean isValidFormat(String text) {
        if (text == null) {
            return false;
        }
        try {
            // Long.valueOf accepts a sign, so "-5" passes; "12.5" fails here and then fails the
            // time check too.
            Long.valueOf(text);
            return true;
        } catch (NumberFormatException e) {
            return AppInfo.isTimeFormat(text);
        }
    }

    /** Time stamp for file names, e.g. 20240131235959123. */
    public static String getTimestamp() {
        // A new formatter on each call keeps this usable from any thread; the 17 digits sort in
        // time order.
        return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date());
    }
}
