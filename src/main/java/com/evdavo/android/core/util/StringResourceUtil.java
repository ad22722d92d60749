/*
 * Static wrappers over Context.getString for reading string resources, plain or formatted.
 */
package com.evdavo.android.core.util;

import android.content.Context;

/**
 * Reads string resources, optionally formatted with arguments.
 */
public class StringResourceUtil {

    public static String getString(Context context, int resId) {
        return context.getString(resId);
    }

    public static String getString(Context context, int resId, Object... formatArgs) {
        // formatArgs fill the resource string's placeholders as String.format does.
        return context.getString(resId, formatArgs);
    }
}
