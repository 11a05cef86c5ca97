/*
 * Looks up the installed package by the app's own package name, with no extra flags, and returns
 * its version name.
 */
package com.caldazo.util.app;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppInfo {

    // The version name from the manifest, or an empty string when it cannot be read.
    public static String getVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
