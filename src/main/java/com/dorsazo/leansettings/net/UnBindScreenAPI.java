/*
 * Asks the digital-signage endpoint to unbind a screen, identified by its key. The request body
 * holds only `screen_key`, and the reply is read as a JSON object. The method returns true only
 * when that object's `status` is 1.
 */
package com.dorsazo.leansettings.net;

import com.dorsazo.net.ApiBase;
import com.dorsazo.net.ErrorHandler;
import com.dorsazo.net.NetCore;
import com.dorsazo.net.ResultParser;

import org.json.JSONObject;

public class UnBindScreenAPI extends ApiBase<Boolean> {
    private String mScreenKey;
    public UnBindScreenAPI(String mScreenKey) {
        super("unbind-screen");
        this.mScreenKey = mScreenKey;
    }

    @Override
    protected Boolean requestApi(NetCore request) throws Throwable {
        String apiAction = "screen_unbind";
        // `String.valueOf` turns a null key into the text "null" instead of omitting the field.
        String body = new JSONObject().put("screen_key", String.valueOf(mScreenKey)).toString();
        return request.requestApi("GC", "/geo/api_digital_signage/json",
                apiAction, body,
                new ResultParser.JSONResultParser<Boolean>() {
                    @Override
                    protected Boolean parse(JSONObject result) throws Throwable {
                        // optInt yields 0 for a missing or non-numeric `status`, so such replies
                        // map to false; for example, status 2 also gives false.
                        return result.optInt("status") == 1;
                    }
                },
                ErrorHandler.DEFALT_NODE_ERROR
        );
    }
}
