/*
 * Builds an object of type T from a JSONObject.
 */
package com.dorsazo.server.base.util;

import org.json.JSONObject;

public interface JSONParser<T> {
    public T parse(JSONObject o);
}
