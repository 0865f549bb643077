// Stands in for the LINE SDK's c_2.a(context) (not served): the installed LINE app's version name, or null.
package com.linecorp.linesdk.auth.internal;

import android.content.Context;
import android.content.pm.PackageManager;

public final class c_2 {
    public static String a(Context context) {
        try {
            return context.getPackageManager().getPackageInfo("jp.naver.line.android", 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
