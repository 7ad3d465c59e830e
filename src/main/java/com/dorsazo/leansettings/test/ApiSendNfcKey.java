/*
 * Posts a scanned NFC key, together with the screen id, to the digital-signage endpoint under the
 * action `send_commercials_trigger`. The reply is returned as its raw text, with no parsing. The
 * package-private constructor limits creation to this package, where `InstallInputManager` builds
 * one per submitted key.
 */
package com.dorsazo.leansettings.test;

import android.util.Log;

import com.dorsazo.net.ApiBase;
import com.dorsazo.net.NetCore;
import com.dorsazo.net.ResultParser;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiSendNfcKey extends ApiBase<String> {
    private final String mNfc;
    private final long mScreenId;

    ApiSendNfcKey(String nfc, long screenId) {
        super("send_commercials_trigger");
        mNfc = nfc;
        mScreenId = screenId;
    }

    @Override
    protected String requestApi(NetCore request) throws Throwable {
        // A JSONException while filling the body is only printed, and the request still goes out
        // with whatever fields were set.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("trigger_nfc_key", mNfc);
            jsonObject.put("screen_id", mScreenId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("ApiSendNfcKey", "[ApiSendNfcKey][requestApi] jsonObject:"+jsonObject.toString());
        return request.requestApi("GC", "/geo/api_digital_signage/json",
                "send_commercials_trigger", jsonObject.toString(),
                new ResultParser<String>() {
                    @Override
                    public String parse(String resultData) {
                        // Returns the server reply unchanged; the caller decides how to read it.
                        return resultData;
                    }
                },
                NetCore.getDEFALT_NODE_ERROR()
        );
    }
}
