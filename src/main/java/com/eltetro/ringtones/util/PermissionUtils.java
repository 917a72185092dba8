package com.eltetro.ringtones.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Storage permission, asked for under a request code (1) that onRequestPermissionsResult gets
 * back.
 */
public class PermissionUtils {
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * True only when both read and write storage are granted; a single missing one gives false.
     */
    public static boolean hasPermission(Activity activity, int requestCode) {
        for (String permission : STORAGE) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Asks for the permission when it is missing; the answer comes to the activity later.
     */
    public static boolean checkPermission(Activity activity, int requestCode) {
        if (hasPermission(activity, requestCode)) return true;
        // Returns false before the user answers. The caller has to carry on in
        // onRequestPermissionsResult under the same requestCode.
        ActivityCompat.requestPermissions(activity, STORAGE, requestCode);
        return false;
    }
}
