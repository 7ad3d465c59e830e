/*
 * Lists the workflows, each bound to a lower-case key. toString returns that key, which a caller
 * can pass to CurrentWorkFlow.setCurrentWorkFlow to load "<key>.json".
 */
package com.dorsazo.autodebug.workthread;

public enum WorkFlow {
    AutoTest("auto_test"),
    NetBasicTest("net_basic_test"),
    NetSpeedTest("net_speed_test"),
    DeviceBasicTest("device_basic_test"),
    ServerBasicTest("server_basic_test"),
    SystemBasicTest("system_basic_test"),
    AppLogicTest("app_logic_test"),
    CallRecord("call_record"),
    StableTest("stable_base_test");

    private String type;

    WorkFlow(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return type;
    }
}
