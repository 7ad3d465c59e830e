/*
 * Loads a workflow description from "<name>.json" into an ordered list of test nodes, each holding
 * function names, and runs those functions one at a time by mapping each name to a CheckEntry
 * start method. setCurrentWorkFlow resets the cursor and parses the file, getNextFunctionName
 * walks a node index and a function index over the list, and startWorkFlow starts the check for
 * the next name. The built-in workFlowListener chains the steps: onInitFinished and onPass call
 * startWorkFlow again, and onFinished forwards the name to CheckEntry's FunctionCheckListener.
 */
package com.dorsazo.autodebug.workthread;

import com.dorsazo.autodebug.bean.javabean.ErrorInfo;
import com.dorsazo.autodebug.bean.javabean.TestNode;
import com.dorsazo.autodebug.bean.javaenum.Function;
import com.dorsazo.autodebug.common.CheckEntry;
import com.dorsazo.autodebug.impl.FunctionCheckListener;
import com.dorsazo.autodebug.impl.WorkFlowListener;
import com.dorsazo.autodebug.util.FileUtils;
import com.dorsazo.autodebug.util.JsonUtil;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CurrentWorkFlow {
    private String workFlowName;
    /**
     * Becomes true once the last node's last function has been handed out, or when the walk ends
     * on a last node that has no functions; getNextFunctionName then returns null until reset.
     */
    private boolean isFinished;
    private ArrayList<TestNode> testNodes;
    /**
     * Cursor for getNextFunctionName: currentNodeIndex picks the node in testNodes and
     * currentFuncIndex picks the next function inside it. Both go back to 0 on reset.
     */
    private int currentNodeIndex;
    private int currentFuncIndex;

    public CurrentWorkFlow() {
        workFlowName = null;
        isFinished = false;
        testNodes = null;
        currentNodeIndex = 0;
        currentFuncIndex = 0;
        // The list is replaced by a fresh one, so testNodes is non-null after construction.
        testNodes = new ArrayList<TestNode>();
    }

    /**
     * Clears the old nodes and cursor, then parses the config file into testNodes without starting
     * any check. A null name returns right after the reset, which keeps the previous workFlowName
     * and leaves no nodes. An IOException goes to onInitException, which the default listener
     * ignores.
     */
    public void setCurrentWorkFlow(String workFlowName) {
        reset();
        if (workFlowName == null) {
            return;
        }
        this.workFlowName = workFlowName;
        try {
            parseJson(FileUtils.getJsonObjFromConfig(workFlowName + ".json"));
        } catch (IOException e) {
            if (workFlowListener != null) {
                workFlowListener.onInitException(e.getMessage());
            }
        }
    }

    /**
     * Rewinds to the first function of the first node; workFlowName is not cleared.
     */
    public void reset() {
        if (testNodes != null) {
            testNodes.clear();
        }
        currentNodeIndex = 0;
        currentFuncIndex = 0;
        isFinished = false;
    }

    /**
     * Returns the field itself, so changes made by a caller affect the walk.
     */
    public ArrayList<TestNode> getTestNodes() {
        return testNodes;
    }

    /**
     * Returns the next function name in node order and advances the cursor, or returns null. With
     * nodes [a, b] and [c], the first call returns a and sets currentFuncIndex to 1. The second
     * returns b, the last function of node 0, and moves the cursor to node 1, function 0. The
     * third returns c from the last node and sets isFinished. A fourth returns null.
     */
    public String getNextFunctionName() {
        if (isFinished) {
            return null;
        }
        String funName = null;
        if (testNodes != null) {
            int nodeSize = testNodes.size();
            if (nodeSize >= 1) {
                while (currentNodeIndex < nodeSize) {
                    TestNode testNode = testNodes.get(currentNodeIndex);
                    ArrayList<String> functions = testNode.getFunctions();
                    if (functions != null) {
                        int funcSize = functions.size();
                        if (funcSize >= 1) {
                            // The function is not the last one in this node, so the cursor stays
                            // on the same node.
                            if (currentFuncIndex < funcSize - 1) {
                                funName = functions.get(currentFuncIndex);
                                currentFuncIndex++;
                                break;
                            } else {
                                // This is the node's last function: the walk either finishes on
                                // the last node or moves to the first function of the next node.
                                funName = functions.get(currentFuncIndex);
                                if (currentNodeIndex == nodeSize - 1) {
                                    isFinished = true;
                                } else {
                                    currentFuncIndex = 0;
                                    currentNodeIndex++;
                                }
                                break;
                            }
                        }
                    }
                    // This point is reached only for a node with null or empty functions. Such a
                    // node is skipped, and on the last node the walk ends with null.
                    if (currentNodeIndex == nodeSize - 1) {
                        isFinished = true;
                        funName = null;
                        break;
                    } else {
                        currentNodeIndex++;
                    }
                }
            }
        }
        return funName;
    }

    /**
     * Matches the next name against each Function constant's toString and calls the corresponding
     * CheckEntry method. A name that matches no constant starts nothing and raises no callback
     * here. workFlowListener is public and is used without a null check.
     */
    public void startWorkFlow() {
        // The call made after the last function was handed out ends the workflow here.
        if (isFinished) {
            workFlowListener.onFinished(workFlowName);
        } else {
            String nextFunName = getNextFunctionName();
            // Reached when every remaining node has no functions.
            if (nextFunName == null) {
                workFlowListener.onFinished(workFlowName);
                return;
            }
            CheckEntry checkEntry = CheckEntry.getInstance();
            if (Function.NET_OPEN.toString().equals(nextFunName)) {        // NET_OPEN
                checkEntry.startNetOpenCheck();
            } else if (Function.NET_PARAM.toString().equals(nextFunName)) {  // NET_PARAM
                checkEntry.startNetParamCheck();
            } else if (Function.ROUTER.toString().equals(nextFunName)) {     // ROUTER
                checkEntry.startNetRouter();
            } else if (Function.CLOUD_SERVICES_CONNECT.toString().equals(nextFunName)) {     // CLOUD_SERVICES_CONNECT
                checkEntry.startNetInternet();
            } else if (Function.BUSINESSWIFI.toString().equals(nextFunName)) {               // BUSINESSWIFI
                checkEntry.startBusinessWifi();
            } else if (Function.EXTERNAL_NETWORK.toString().equals(nextFunName)) {           // EXTERNAL_NETWORK
                checkEntry.startExternalNetwork();
            } else if (Function.SERVER.toString().equals(nextFunName)) {     // SERVER
                checkEntry.startNetServer();
            } else if (Function.CHECK_LOOKUP.toString().equals(nextFunName)) {               // CHECK_LOOKUP
                checkEntry.startCheckLookup();
            } else if (Function.SERVER_PORT.toString().equals(nextFunName)) {// SERVER_PORT
                checkEntry.startNetServerPort();
            } else if (Function.NET_SPEED.toString().equals(nextFunName)) {     // NET_SPEED
                checkEntry.startNetSpeed();
            } else if (Function.FILE_DOWNLOAD.toString().equals(nextFunName)) {     // FILE_DOWNLOAD
                checkEntry.startFileDownLoadCheck();
            } else if (Function.SHELL_INSTALL.toString().equals(nextFunName)) {     // SHELL_INSTALL
                checkEntry.startCheckShellInstall();
            } else if (Function.STORAGE.toString().equals(nextFunName)) {    // STORAGE
                checkEntry.startDeviceStorage();
            } else if (Function.DEVICE_MEM.toString().equals(nextFunName)) { // DEVICE_MEM
                checkEntry.startDeviceMem();
            } else if (Function.PHYSICAL_ROTATE.toString().equals(nextFunName)) { // PHYSICAL_ROTATE
                checkEntry.startPhysicalRotate();
            } else if (Function.DEVICE_NTP.toString().equals(nextFunName)) {   // DEVICE_NTP
                checkEntry.startDeviceNtp();
            } else if (Function.GET_VERSION.toString().equals(nextFunName)) {  // GET_VERSION
                checkEntry.startGetVersion();
            } else if (Function.CHECK_VERSION.toString().equals(nextFunName)) {// CHECK_VERSION
                checkEntry.startCheckVersion();
            } else if (Function.MIRROR_CHECK.toString().equals(nextFunName)) {// MIRROR_CHECK
                checkEntry.startMirrorCheck();
            } else if (Function.MULTCAST_CHECK.toString().equals(nextFunName)) {// MULTCAST_CHECK
                checkEntry.startMultcastCheck();
            } else if (Function.HDL_CALLNUMBER_CHECK.toString().equals(nextFunName)) {// HDL_CALLNUMBER_CHECK
                checkEntry.startHdlCallNumberCheck();
            } else if (Function.HDL_CALLSERVICE_CHECK.toString().equals(nextFunName)) {// HDL_CALLSERVICE_CHECK
                checkEntry.startHdlServiceCheck();
            }  else if (Function.RECOGNITION_ENGINE_CHECK.toString().equals(nextFunName)) {// RECOGNITION_ENGINE_CHECK
                checkEntry.startRecognitionEngineCheck();
            } else if (Function.RECOMMEND_ENGINE_CHECK.toString().equals(nextFunName)) {// RECOMMEND_ENGINE_CHECK
                checkEntry.startRecommendEngineCheck();
            } else if (Function.NET_STABLE.toString().equals(nextFunName)) {// NET_STABLE
                checkEntry.startNetStableCheck();
            } else if (Function.LAUNCH_CHECK.toString().equals(nextFunName)) {// LAUNCH_CHECK
                checkEntry.startLaunchCheck();
            } else if (Function.TEMPLATE_CHECK.toString().equals(nextFunName)) {// TEMPLATE_CHECK
                checkEntry.startTemplateCheck();
            } else if (Function.HK_CAMERA.toString().equals(nextFunName)) {// HK_CAMERA
                checkEntry.startMonitorCheck();
            }
        }
    }

    /**
     * onInitFinished and onPass start the next function, so each passed check leads straight to
     * the next one. onNotPass does nothing, which leaves the workflow stopped at the failed
     * function. The other empty callbacks ignore their events.
     */
    public WorkFlowListener workFlowListener = new WorkFlowListener() {
        @Override
        public void onInitStart(String workFlowName) {

        }

        @Override
        public void onInitFinished(String workFlowName) {
            startWorkFlow();
        }

        @Override
        public void onInitException(String msg) {

        }

        @Override
        public void onStart(String workFlowName, String functionName) {

        }

        @Override
        public void onPass(String workFlowName, String functionName) {
            startWorkFlow();
        }

        @Override
        public void onNotPass(ErrorInfo errorInfo) {

        }

        @Override
        public void onFinished(String workFlowName) {
            // Nothing is reported when no FunctionCheckListener is registered.
            FunctionCheckListener l = CheckEntry.getInstance().getFunctionCheckListener();
            if (l != null) {
                l.onWorkFlowFinished(workFlowName);
            }
        }

        @Override
        public void onException(String msg) {

        }
    };

    /**
     * Reads the "test_nodes" array and appends one node per entry in array order, which is also
     * the run order. A null object or a missing or empty array leaves testNodes empty. Entries for
     * which JsonUtil.getJsonObj returns null are skipped.
     */
    private void parseJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        JSONArray jsonArray = JsonUtil.getJsonArray(jsonObject, "test_nodes");
        if (jsonArray == null) {
            return;
        }
        int size = jsonArray.length();
        if (size <= 0) {
            return;
        }
        for (int i = 0; i < size; i ++) {
            TestNode testNode;
            JSONObject jObj = JsonUtil.getJsonObj(jsonArray, i);
            if (jObj == null) {
                continue;
            }
            testNode = parseTestNode(jObj);
            if (testNode != null) {
                testNodes.add(testNode);
            }
        }
    }

    /**
     * Builds one TestNode from "module" and "functions" and always returns a node for non-null
     * input, even one with no functions. Entries that getString cannot read are logged and
     * dropped, and the rest keep their order. When "functions" is missing or empty, setFunctions
     * is not called.
     */
    private TestNode parseTestNode(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        TestNode testNode = new TestNode();
        String moduleName = JsonUtil.getJsonStr(jsonObject, "module");
        JSONArray jsonArray = JsonUtil.getJsonArray(jsonObject, "functions");
        if (jsonArray != null) {
            int size = jsonArray.length();
            if (size > 0) {
                ArrayList<String> funcs = new ArrayList<String>();
                for (int i = 0; i < size; i++) {
                    String function = null;
                    try {
                        function = jsonArray.getString(i);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (function != null) {
                        funcs.add(function);
                    }
                }
                testNode.setFunctions(funcs);
            }
        }
        testNode.setModuleName(moduleName);
        return testNode;
    }
}
