// Stand-in for the JPush push SDK (push registration): plain stand-in that only records the calls
// the app makes at start-up.
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

public class JPushInterface {
    private static boolean debugMode;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void init(Context context) {
        if (debugMode) {
            Log.d("JPushInterface", "push service stand-in started for " + context.getPackageName());
        }
    }
}
