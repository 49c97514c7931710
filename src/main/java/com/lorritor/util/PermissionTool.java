package com.lorritor.util;

import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionTool {

    /**
     * Asks for the permissions not yet granted. Returns true when a request was made (the answer
     * comes to the fragment's onRequestPermissionsResult), false when all are granted.
     */
    public static boolean requestPermission(Fragment fragment, String[] permissions, int requestCode) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            // Needs an attached fragment, since getActivity() is null otherwise.
            if (ContextCompat.checkSelfPermission(fragment.getActivity(), permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return false;
        }
        // Only the missing ones are asked for, so the result arrays hold just these, not all of
        // permissions.
        fragment.requestPermissions(missing.toArray(new String[0]), requestCode);
        return true;
    }
}
