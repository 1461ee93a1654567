/*
 * Small helpers for emptiness checks and for loading an image URL into a Glide bitmap target.
 */
package com.lorvinor.connect.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;

import java.util.List;

public class Utils {

    public static boolean notEmpty(String string) {
        // Both null and "" count as empty.
        if (TextUtils.isEmpty(string)) {
            return false;
        }
        return true;
    }

    public static boolean notEmpty(List<?> list) {
        if (list == null || list.isEmpty()) {
            return false;
        }
        return true;
    }

    public static void downloadImageBitmap(String url, Context context, CustomTarget<Bitmap> glideTarget) {
        // Glide loads asynchronously and delivers the bitmap to the target's callbacks, with the
        // request bound to the given context's lifecycle.
        Glide.with(context)
                .asBitmap()
                .load(url)
                .into(glideTarget);
    }
}
