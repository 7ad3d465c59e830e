package ashy.earl.magicshell.module.util;

import java.lang.reflect.Method;

/**
 * One method found by reflection (hidden APIs such as ParcelFileDescriptor.seekTo) and kept for
 * later calls. T is the class that declares it, R what it returns.
 */
public class MethodCache<T, R> {
    private final Class<T> mClass;
    private final String mName;
    private final Class<?>[] mParams;
    private Method mMethod;
    private boolean mLooked;

    public MethodCache(Class<T> cls, String name, Class<?>... params) {
        mClass = cls;
        mName = name;
        mParams = params;
    }

    /**
     * Returns null when the method does not exist or the call fails; the lookup is done once.
     */
    @SuppressWarnings("unchecked")
    public R invoke(T target, Object... args) {
        Method method;
        synchronized (this) {
            if (!mLooked) {
                mLooked = true;
                try {
                    mMethod = mClass.getDeclaredMethod(mName, mParams);
                    mMethod.setAccessible(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            method = mMethod;
        }
        if (method == null) return null;
        try {
            return (R) method.invoke(target, args);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
