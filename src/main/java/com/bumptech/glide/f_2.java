package com.bumptech.glide;

import android.util.Log;

public final class f_2 {
    public static void y(String msg) {
        Log.d("AppShell", msg);
    }
}
