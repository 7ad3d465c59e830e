/*
 * An IOException that carries an integer type code instead of a message. The four public constants
 * are the known codes, and toString shows the code as a readable label through typeToString. The
 * Type annotation uses Kotlin's annotation classes with SOURCE retention, so it marks int
 * parameters only in source and is not present at runtime.
 */
package com.dorsazo.server.base;

import java.io.IOException;

import kotlin.annotation.AnnotationRetention;
import kotlin.annotation.Retention;

public class ModuleException extends IOException {
    public static final int TYPE_SERVER_CANT_BIND = 1;
    public static final int TYPE_SERVER_DISABLE = 2;
    public static final int TYPE_SERVER_NOT_INSTALL = 3;
    public static final int TYPE_TIMEOUT = 4;

    public final int type;

    public ModuleException(int type) {
        super();
        this.type = type;
    }

    @Override
    public String toString() {
        return "ModuleException{" +
                "type=" + typeToString(this.type) +
                '}';
    }

    /**
     * Maps each of the four known codes to a fixed label; any other value falls back to "unknow-"
     * plus the number, so 9 gives "unknow-9".
     */
    public static String typeToString(@Type int type) {
        switch (type) {
            case TYPE_SERVER_CANT_BIND: return "server-can't-bind";
            case TYPE_SERVER_DISABLE: return "server-disable";
            case TYPE_SERVER_NOT_INSTALL: return "server-not-install";
            case TYPE_TIMEOUT: return "timeout";
            default: return "unknow-" + type;
        }
    }

    @Retention(AnnotationRetention.SOURCE)
    public @interface Type {}
}
