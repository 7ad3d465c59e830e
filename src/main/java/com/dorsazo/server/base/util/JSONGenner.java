/*
 * Converts an object of type T into a JSONObject.
 */
package com.dorsazo.server.base.util;

import org.json.JSONObject;

public interface JSONGenner<T> {
    public JSONObject gen(T o);
}
