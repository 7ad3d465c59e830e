/*
 * Fetches a verify code for one screen from the digital-signage JSON endpoint. `requestApi` sends
 * a body holding the stored screen id under the action `get_bind_verify_code`, then hands the raw
 * reply to an inline parser. The parser returns the code string, or null when the reply cannot
 * supply one.
 */
package com.dorsazo.leansettings.net;

import android.text.TextUtils;

import com.dorsazo.net.ApiBase;
import com.dorsazo.net.ErrorHandler;
import com.dorsazo.net.NetCore;
import com.dorsazo.net.ResultParser;

import org.json.JSONException;
import org.json.JSONObject;

public class GetVerifyCodeApi extends ApiBase<String> {

    /**
     * Numeric screen id, set once in the constructor and written into the request body as
     * `screen_id`.
     */
    private long screenId;

    public GetVerifyCodeApi(long screenId) {
        super("get verify code");
        this.screenId = screenId;
    }

    @Override
    protected String requestApi(NetCore request) throws Throwable {
        JSONObject requestBody = new JSONObject();
        try {
            requestBody.put("screen_id", screenId);
        } catch (JSONException ignored) {
            ignored.printStackTrace();
        }
        final String apiAction = "get_bind_verify_code";
        JSONObject object = new JSONObject();
        object.put("screen_id", screenId);
        return request.requestApi("GC", "/geo/api_digital_signage/json",
                apiAction, object.toString(),
                new ResultParser<String>() {
                    @Override
                    public String parse(String resultData) throws Throwable {
                        // An empty or null reply skips parsing and falls through to return null,
                        // rather than failing in the JSONObject constructor.
                        if (!TextUtils.isEmpty(resultData)) {
                            JSONObject result = new JSONObject(resultData);
                            // Only a reply whose `rst` equals "ok" is read; any other value,
                            // including a missing `rst` (optString gives ""), yields null.
                            if ("ok".equals(result.optString("rst"))) {
                                // Takes `verify_code` from the first element of the `data` array;
                                // a missing array or an empty one throws a JSONException out of
                                // parse.
                                return  result.getJSONArray("data").getJSONObject(0).optString("verify_code");
                            }
                        }

                        return null;
                    }
                },
                ErrorHandler.DEFALT_NODE_ERROR
        );
    }

}
