package com.dorsazo.autodebug.bean.javabean;

import java.util.List;
import java.util.Map;

/**
 * An HTTP response: body text, status code and headers.
 */
public class MResponse {
    public String strResponse;
    public int status;
    public Map<String, List<String>> responseHeader;
}
