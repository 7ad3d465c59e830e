/*
 * Holds the screen id, device id and two boolean switches. The id fields have getters and setters;
 * the two switches only have setters. Both switches start false and the id starts at 0 until set.
 */
package com.dorsazo.autodebug.bean.javabean;

/**
 * This screen's id, device id and deploy switches, parsed from the screen service.
 */
public class ScreenInfo {
    private int screenId;
    private String deviceId;
    private boolean call_number;
    private boolean call_service;

    public int getScreenId() {
        return screenId;
    }

    public void setScreenId(int screenId) {
        this.screenId = screenId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setCall_number(boolean call_number) {
        this.call_number = call_number;
    }

    public void setCall_service(boolean call_service) {
        this.call_service = call_service;
    }
}
