package com.bumptech.glide;

public final class d_2 {
    public static boolean b;
}
