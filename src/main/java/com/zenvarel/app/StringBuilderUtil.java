/*
 * Creates a fresh StringBuilder seeded with the given text; a null argument yields a builder
 * holding the four characters null.
 */
package com.zenvarel.app;

public final class StringBuilderUtil {
    public static StringBuilder newBuilder(String init) {
        return new StringBuilder().append(init);
    }
}
