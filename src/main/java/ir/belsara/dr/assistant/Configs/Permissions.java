/*
 * isStorageOk and requestStorage both go through storagePermission(), so the permission checked is
 * always the one asked for. The answer comes back to the activity's onRequestPermissionsResult
 * under STORAGE_REQUEST_CODE.
 */
package ir.belsara.dr.assistant.Configs;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Reading the user's pictures: READ_MEDIA_IMAGES from Android 13 on, READ_EXTERNAL_STORAGE before.
 */
public class Permissions {

    private static final int STORAGE_REQUEST_CODE = 312;

    private static String storagePermission() {
        // SDK_INT is the device's API level, so a device on API 33 or later gets
        // READ_MEDIA_IMAGES.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE;
    }

    public static boolean isStorageOk(Activity activity) {
        return ContextCompat.checkSelfPermission(activity, storagePermission()) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestStorage(Activity activity) {
        ActivityCompat.requestPermissions(activity, new String[]{storagePermission()}, STORAGE_REQUEST_CODE);
    }
}
