/*
 * Holds template and error data pulled as JSON arrays from MApplication.sPlayerClient, offers
 * lookups over them, and adds three network reachability probes. The constructor loads both
 * arrays, and lookups read that data until getTemplateJson or getErrorJson is called again. A
 * failed fetch leaves its field unchanged, which on a new instance is null, and the lookups then
 * return null. The probes share no state except the static OkHttpClient used for HTTP checks, and
 * the ping and socket probes block the caller for seconds.
 */
package com.dorsazo.autodebug.util;

import com.dorsazo.autodebug.ui.MApplication;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class TemplateUtil {
    private static TemplateUtil sSelf = null;
    private static final OkHttpClient sHttpClient = new OkHttpClient();

    private JSONArray templateJson;
    private JSONArray errorJson;
    public static final String PLAYATTRS = "playAttrs";
    public static final String STREAMHOST = "streamHost";
    private static final String PLAYTYPE = "playType";

    public static TemplateUtil getInstance() {
        if (null != sSelf) {
            return sSelf;
        }
        synchronized (TemplateUtil.class) {
            if (null == sSelf) {
                return new TemplateUtil();
            }
            return sSelf;
        }
    }

    /**
     * Loads template data before error data; each loader catches its own failure, so neither can
     * make construction throw.
     */
    private TemplateUtil() {
        getTemplateJson();
        getErrorJson();
    }

    /**
     * 获取模板数据
     */
    public void getTemplateJson() {
        try {
            templateJson = CommandUtils.parseJSONArray(MApplication.sPlayerClient.getTemplateInfoLst());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取错误数据
     */
    public void getErrorJson() {
        try {
            errorJson = CommandUtils.parseJSONArray(MApplication.sPlayerClient.getTemplateErrorInfo());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据type获取模板数据
     */
    public JSONArray getTypeTemplateJson(String type) {
        if (null == templateJson) {
            return null;
        }
        // Collects a fresh array of the objects whose playType equals type; if an element is not
        // an object, or type is null, the exception is caught and the matches found so far are
        // returned.
        JSONArray mTemplateJsonArray = new JSONArray();
        try {
            for (int i = 0; i < templateJson.length(); i++) {
                JSONObject mJsonObject = templateJson.getJSONObject(i);
                if (type.equals(mJsonObject.opt(PLAYTYPE))) {
                    mTemplateJsonArray.put(mJsonObject);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mTemplateJsonArray;
    }

    public static final String HK_DEVICE = "hikvision";
    public static final String VIDEOURL = "videoUrl";
    public static final String WEBVIDEO = "webvideo";

    /**
     * 海康摄像头错误数据(最新的)
     */
    public JSONObject getHkCameraErrorJson() {
        if (null == errorJson) {
            return null;
        }
        JSONObject mHkErrorObject;
        try {
            // Only the last element is used, and it must be a JSON string that parses to an
            // object; an empty array (index -1) or a non-string element lands in the catch and
            // yields an empty object.
            mHkErrorObject = new JSONObject((String) errorJson.get(errorJson.length() - 1));
        } catch (Exception e) {
            mHkErrorObject = new JSONObject();
            return mHkErrorObject;
        }
        return mHkErrorObject;
    }


    /**
     * 检测IP是否连通
     */
    public boolean checkIpSameLan(String ip) {
        boolean connected = false;
        if (ip == null || ip.trim().isEmpty()) {
            return false;
        }
        try {
            // Resolves a hostname to its numeric address first; a resolution failure is caught and
            // reported as not connected.
            String address = InetAddress.getByName(ip.trim()).getHostAddress();
            // Sends three pings; only exit code 0 counts as reachable.
            if(CommandUtils.getInstance().runCommand(false, null, "ping -c 3 " + address).getResultCode() == 0){
                connected = true;
            }
        } catch (Exception ignore) {
        }
        return connected;
    }

    /**
     * 检查端口号是否连通
     */
    public boolean checkSocketPort(String host, int port) {
        // Stays true unless connecting or reading throws IOException, except a read timeout after
        // connecting. An unresolved host fails at connect.
        boolean resulte = true;
        Socket socketClient = null;
        try {
            socketClient = new Socket();
            //连接服务端
            socketClient.connect(new InetSocketAddress(host, port), 5 * 1000);
            socketClient.setSoTimeout(5 * 1000);
            BufferedReader in = new BufferedReader(new InputStreamReader(socketClient.getInputStream()));
            //接收服务端信息
            String content;
            StringBuilder strBuilder;
            // Waits up to the 5-second read timeout for one line; end of stream simply ends the
            // loop with the result still true.
            while ((content = in.readLine()) != null) {
                strBuilder = new StringBuilder();
                strBuilder.append(content).append(System.getProperty("line.separator")).toString();
                break; //只读1条
            }
        } catch (IOException e) {
            e.printStackTrace();
            resulte = e instanceof SocketTimeoutException && socketClient != null && socketClient.isConnected();
        } finally {
            try {
                if (socketClient != null) {
                    socketClient.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return resulte;
    }

    /**
     * 检查HTTP网络
     */
    public boolean checkHttpConnect(String url) {
        boolean resault = false;
        try {
            OkHttpClient client = sHttpClient;
            Request request = new Request.Builder().url(url).build();
            Response response = client.newCall(request).execute();
            // Only a final status of 200 counts; other codes, including 204, return false, and a
            // malformed url or network failure throws and is caught as false.
            if (200 == response.code()) {
                resault = true;
            }
            response.close();
        } catch (Exception ignore) {
        }
        return resault;
    }
}
