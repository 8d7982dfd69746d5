/*
 * Checks and requests runtime permissions for the app's features and for Bluetooth discovery.
 * Requests are sent only from an Activity context; with any other context the methods still answer
 * but ask for nothing. The user's answer arrives later through the screen's
 * onRequestPermissionsResult with REQUEST_CODE, so a false result means checking again after that
 * callback.
 */
package com.cytatra.Utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permissions. Requests use the code REQUEST_CODE (10001), which the screens handle in
 * onRequestPermissionsResult.
 */
public class PermissionUtils {
    public static final int REQUEST_CODE = 10001;

    /** The app's permissions in this order: storage, camera, microphone, location. */
    private static final String[] APP_PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.ACCESS_FINE_LOCATION
    };

    private static boolean granted(Context context, String permission) {
        // Checked through the support library, so the check also answers on systems that predate
        // runtime permissions.
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** Asks for all app permissions (the whole list, so results keep their order) when one is missing. */
    public static void requestPermissions(Context context) {
        for (String permission : APP_PERMISSIONS) {
            // The loop stops at the first missing permission, and one request then covers the
            // whole list, granted permissions included.
            if (!granted(context, permission)) {
                if (context instanceof Activity) {
                    ActivityCompat.requestPermissions((Activity) context, APP_PERMISSIONS, REQUEST_CODE);
                }
                return;
            }
        }
    }

    public static boolean hasCameraPermission(Context context) {
        return granted(context, Manifest.permission.CAMERA);
    }

    /**
     * True when Bluetooth discovery may run (location; on Android 12+ also Bluetooth scan and
     * connect). Otherwise asks for the missing ones and answers false.
     */
    public static boolean checkBluetoothPermission(Context context) {
        List<String> needed = new ArrayList<String>();
        needed.add(Manifest.permission.ACCESS_FINE_LOCATION);
        // BLUETOOTH_SCAN and BLUETOOTH_CONNECT exist only from Android 12 (API 31), so older
        // systems need location alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            needed.add(Manifest.permission.BLUETOOTH_SCAN);
            needed.add(Manifest.permission.BLUETOOTH_CONNECT);
        }
        List<String> missing = new ArrayList<String>();
        for (String permission : needed) {
            if (!granted(context, permission)) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return true;
        }
        if (context instanceof Activity) {
            // Only the missing permissions are asked for: on Android 12 with location already
            // granted, scan and connect are requested and the answer is false.
            ActivityCompat.requestPermissions((Activity) context, missing.toArray(new String[0]), REQUEST_CODE);
        }
        return false;
    }
}
