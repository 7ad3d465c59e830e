/*
 * Wraps one remote call on NetCore. The constructor fixes the screen id and device id, and
 * requestApi sends them as a JSON object with keys screen_id and screen_did. The request goes to
 * the check_ds_syssubapk_uptversion method on the given path, with the default node error handler.
 */
package com.dorsazo.autodebug.net;

import com.dorsazo.net.ApiBase;
import com.dorsazo.net.ErrorHandler;
import com.dorsazo.net.NetCore;
import com.dorsazo.net.ResultParser;

import org.json.JSONObject;

public class CheckSysapkUptversionAPI extends ApiBase<String> {

    private String did;
    private int screen_id;

    public CheckSysapkUptversionAPI(int screen_id, String did) {
        super("check-sysapk-uptversion");
        this.screen_id = screen_id;
        this.did = did;
    }

    @Override
    protected String requestApi(NetCore core) throws Throwable {
        return core.requestApi(
                "GC",
                "/geo/api_digital_signage/json",
                "check_ds_syssubapk_uptversion",
                new JSONObject().put("screen_id", screen_id).put("screen_did", did).toString(),
                new ResultParser<String>() {
                    @Override
                    public String parse(String respJson) throws Throwable {
                        // The parser returns the raw response JSON unchanged, so callers must
                        // parse the result themselves.
                        return respJson;
                    }
                },
                ErrorHandler.DEFALT_NODE_ERROR
        );
    }
}
