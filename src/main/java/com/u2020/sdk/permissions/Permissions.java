package com.u2020.sdk.permissions;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks at run time for the permissions an activity does not hold yet.
 */
public class Permissions {

    private static final int REQUEST_CODE = 0x5045;

    private final Activity activity;

    public Permissions(Activity activity) {
        this.activity = activity;
    }

    /**
     * Requests those of the given permissions that are not granted yet, in one system request.
     * The answer reaches the activity's onRequestPermissionsResult; callback may be null, as no
     * caller waits on it.
     */
    public void ensureEach(Object callback, String... permissions) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (!missing.isEmpty()) {
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_CODE);
        }
    }
}
