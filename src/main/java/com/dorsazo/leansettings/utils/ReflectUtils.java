package com.dorsazo.leansettings.utils;

import android.util.Log;

import java.lang.reflect.Method;

public class ReflectUtils {
    private static final String TAG = "ReflectUtils";

    /**
     * Calls the named method of target, public or not, declared in its class or a superclass.
     * Returns its result, or null when the method is missing or throws.
     */
    public static Object invokeMethod(Object target, String methodName, Class<?>[] parameterTypes, Object[] args) {
        for (Class<?> clz = target.getClass(); clz != null; clz = clz.getSuperclass()) {
            try {
                Method method = clz.getDeclaredMethod(methodName, parameterTypes);
                method.setAccessible(true);
                return method.invoke(target, args);
            } catch (NoSuchMethodException e) {
                // Try the superclass.
            } catch (Exception e) {
                Log.w(TAG, "invokeMethod " + methodName + " failed", e);
                return null;
            }
        }
        Log.w(TAG, "invokeMethod: no method " + methodName + " in " + target.getClass().getName());
        return null;
    }
}
