package com.welvavex.fsm.installer.common;

import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.welvavex.fsm.fieldmaster.service.ApplicationContextProvider;

public class PermissionUtil {

    /**
     * Tells whether the app holds the given runtime permission.
     *
     * @param permission the permission name, e.g. Manifest.permission.CAMERA
     * @return true when granted
     */
    public static boolean checkPermission(String permission) {
        return ContextCompat.checkSelfPermission(ApplicationContextProvider.getContext(), permission)
                == PackageManager.PERMISSION_GRANTED;
    }
}
