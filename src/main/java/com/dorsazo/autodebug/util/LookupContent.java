/*
 * Holds shared string constants: two system property keys and three values used with the cenv key.
 */
package com.dorsazo.autodebug.util;

public class LookupContent {

    public static final String KEY_BASE_URLS = "persist.sys.baseurls";
    public static final String KEY_CENV = "ro.dorsazo.cenv";
    public static final String CENV_JS = "jings";
    public static final String CENV_WD = "wd";
    public static final String CENV_PUB = "pub";
}
