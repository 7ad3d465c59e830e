package com.dorsazo.host;

import com.dorsazo.leansettings.App;

/**
 * TEST APPLICATION (test class path only): the app's own Application with the device around it
 * first. On the device the other apps and their providers are there before this app starts; here
 * onCreate installs HostGlue, then runs App's own onCreate. src/test/resources/robolectric.properties
 * names it, so StartMain and the tests start the app this way (a test whose @Config names another
 * application doesn't).
 */
public class HostedApp extends App {
    HostGlue host;

    @Override
    public void onCreate() {
        host = HostGlue.install(this);
        super.onCreate();
    }
}
