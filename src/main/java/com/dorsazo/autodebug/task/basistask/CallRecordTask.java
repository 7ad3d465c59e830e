/*
 * Fetches call records by posting a signed JSON body with start and end times to a caller-supplied
 * URL, and relays the reply as text through the FunctionCheckListener's onProcess. doWork fills
 * the parameter map, signs it with MD5Util and runs the request synchronously. A non-200 status or
 * an exception produces failure text, while a null response or body produces nothing. cancel()
 * does nothing, so a started request cannot be stopped.
 */
package com.dorsazo.autodebug.task.basistask;

import com.dorsazo.autodebug.common.CheckEntry;
import com.dorsazo.autodebug.impl.FunctionCheckListener;
import com.dorsazo.autodebug.ui.MApplication;
import com.dorsazo.autodebug.util.MD5Util;
import com.dorsazo.autodebug.util.OkHttpHelper;

import java.util.HashMap;

import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class CallRecordTask extends BasicTask {
    private HashMap<String, String> postBodyHashMap = new HashMap<>();
    private static final String TIME_START = "time_start";
    private static final String TIME_END = "time_end";
    private static final String SIGN = "sign";
    private String timeStart;
    private String timeEnd;
    private String url;
    /**
     * Static, so it is shared by every instance and replaced on each doWork.
     */
    private static FunctionCheckListener functionCheckListener;


    public CallRecordTask(String url, String timeStart, String timeEnd) {

        this.timeStart = timeStart;
        this.timeEnd = timeEnd;
        this.url = url;
    }

    @Override
    public int getPriority() {
        return priority;
    }

    @Override
    public void doWork() {
        functionCheckListener = CheckEntry.getInstance().getFunctionCheckListener();

        postBodyHashMap.put(TIME_START, timeStart);
        postBodyHashMap.put(TIME_END, timeEnd);
        // The sign is computed over the two time entries before SIGN itself is added, so the
        // signature does not cover its own value.
        String sign = MD5Util.MD5sign(postBodyHashMap);
        postBodyHashMap.put(SIGN, sign);
        addCallRecord();
    }

    @Override
    public void cancel() {

    }

    /**
     * Returns Unix time in whole seconds as a decimal string; for example, 1500 ms after the epoch
     * gives "1".
     */
    public String getTime() {
        long time = System.currentTimeMillis() / 1000;
        return String.valueOf(time);
    }

    private void addCallRecord() {
        try {
            RequestBody requestBody = structurePostJsonBody(postBodyHashMap);

            Response response = OkHttpHelper.executePostRequest(url, requestBody);
            // A null response or a null body ends the call with no callback at all.
            if (response == null) {
                return;
            }
            ResponseBody responseBody = response.body();
            if (responseBody == null) {
                return;
            }
            String responseString = responseBody.string();

            // Only status 200 counts as success, and its body text goes out prefixed with the
            // call-record label and a newline.
            if (response.code() == 200) {
                if (functionCheckListener != null) {
                    functionCheckListener.onProcess("呼叫记录:" + "\n" + responseString);
                }
            } else {
                if (functionCheckListener != null) {
                    functionCheckListener.onProcess("get call record failed");
                }
            }

        } catch (Exception e) {
            if (functionCheckListener != null) {
                functionCheckListener.onProcess("get call record failed");
            }
        }
    }

    private RequestBody structurePostJsonBody(HashMap<String, String> params) {
        // Returns null for a null or empty map, which doWork never passes because it always puts
        // both times first.
        if (params == null || params.isEmpty()) {
            return null;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            if (params.containsKey(TIME_START)) {
                String ts = params.get(TIME_START);
                if (ts != null) {
                    // Times go out as JSON numbers, so "1000" becomes 1000. A non-numeric value
                    // throws NumberFormatException, which this catch does not handle; it reaches
                    // addCallRecord's catch and yields the failure text.
                    jsonObject.put(TIME_START, Long.parseLong(ts));
                }
            }
            if (params.containsKey(TIME_END)) {
                String te = params.get(TIME_END);
                if (te != null) {
                    jsonObject.put(TIME_END, Long.parseLong(te));
                }
            }
            jsonObject.put(SIGN, params.get(SIGN));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // MApplication.JSON supplies the media type for the body.
        return RequestBody.create(MApplication.JSON, jsonObject.toString());
    }

}
