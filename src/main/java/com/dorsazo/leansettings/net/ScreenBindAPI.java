/*
 * Asks the digital-signage endpoint to bind a screen, identified by its key, using a verify code
 * such as the one `GetVerifyCodeApi` returns. The three constructor values become the JSON body
 * fields `screen_key`, `verify_code` and `force`. The result is a Boolean produced by an inline
 * parser.
 */
package com.dorsazo.leansettings.net;

import com.dorsazo.net.ApiBase;
import com.dorsazo.net.ErrorHandler;
import com.dorsazo.net.NetCore;
import com.dorsazo.net.ResultParser;

import org.json.JSONObject;

public class ScreenBindAPI extends ApiBase<Boolean> {

    private String screen_key;
    private String verify_code;
    /**
     * Sent as-is as the `force` field; its allowed values are decided by the server, not checked
     * here.
     */
    private int force;

    public ScreenBindAPI(String screen_key, String verify_code, int force) {
        super("screen-bind");
        this.screen_key = screen_key;
        this.verify_code = verify_code;
        this.force = force;
    }

    @Override
    protected Boolean requestApi(NetCore request) throws Throwable {
        final String apiAction = "custom_bind_sreen_by_verify_code";
        JSONObject object = new JSONObject();
        object.put("screen_key", screen_key);
        object.put("verify_code", verify_code);
        object.put("force", force);

        // Failures are left to `ErrorHandler.DEFALT_NODE_ERROR` and `NetCore`; this class adds no
        // handling of its own.
        return request.requestApi("GC", "/geo/api_digital_signage/json",
                apiAction, object.toString(),
                new ResultParser<Boolean>() {
                    @Override
                    public Boolean parse(String resultData) throws Throwable {
                        // The reply text is ignored: whenever parsing is reached the result is
                        // true, so the response body never produces false here.
                        return true;
                    }
                },
                ErrorHandler.DEFALT_NODE_ERROR
        );
    }

}
