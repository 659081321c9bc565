/*
 * Reads a system property by calling android.os.SystemProperties.get through reflection. When the
 * class or method can't be found or invoked, it logs and returns an empty string.
 */
package com.norsavex.core.shared;

import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SystemPropertiesUtils {
    private static final String TAG = "tvsdk_SystemPropertiesUtils";

    public static String get(String propertyName) {
        try {
            // The class and method are looked up again on every call; nothing is cached.
            Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method getMethod = systemPropertiesClass.getMethod("get", String.class);
            return (String) getMethod.invoke(null, propertyName);
        } catch (IllegalAccessException | NoSuchMethodException | InvocationTargetException | ClassNotFoundException | IllegalArgumentException ex) {
            Log.w(TAG, "Error trying to use system properties. Property: " + propertyName + ". " + ex.toString());
            return "";
        }
    }
}
