package com.dorsazo.host;

import android.app.ActivityManagerNative;
import android.app.IActivityManager;
import android.content.res.Configuration;
import android.content.res.Resources;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.Locale;

/**
 * STAND-IN for the platform's hidden activity manager (ActivityManagerNative.getDefault()), for
 * the two calls the Language dialog makes: getConfiguration gives the device's configuration,
 * updateConfiguration keeps it and applies its locale to the device (the system's and the app's
 * resources and the default locale, through Robolectric's qualifiers), as the system does before
 * it relaunches the activities. Every other call answers null, 0 or false, as Robolectric's own
 * shadow does. A Robolectric shadow, named in src/test/resources/robolectric.properties.
 */
@Implements(value = ActivityManagerNative.class, isInAndroidSdk = false)
public class ActivityManagerStandIn {
    private static Configuration sKept;

    @Implementation
    protected static IActivityManager getDefault() {
        IActivityManager others = ReflectionHelpers.createNullProxy(IActivityManager.class);
        return (IActivityManager) Proxy.newProxyInstance(IActivityManager.class.getClassLoader(),
                new Class<?>[]{IActivityManager.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getConfiguration":
                            return new Configuration(sKept != null ? sKept : Resources.getSystem().getConfiguration());
                        case "updateConfiguration":
                            sKept = new Configuration((Configuration) args[0]);
                            Locale locale = sKept.getLocales().get(0);
                            RuntimeEnvironment.setQualifiers("+" + locale.getLanguage()
                                    + (locale.getCountry().isEmpty() ? "" : "-r" + locale.getCountry()));
                            return true;
                        default:
                            return method.invoke(others, args);
                    }
                });
    }

    @Resetter
    public static void reset() {
        sKept = null;
    }
}
