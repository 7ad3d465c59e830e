/*
 * Plain holder filled through setters: command text, exit code, output text and exception message.
 * Only resultCode and resultMsg have getters, so cmd and exceptionMsg can be set but not read back
 * through this class.
 */
package com.dorsazo.autodebug.bean.javabean;

/**
 * Result of a shell command run through CommandUtils.
 */
public class CmdResultBean {
    private String cmd;
    private int resultCode;
    private String resultMsg;
    private String exceptionMsg;

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public String getResultMsg() {
        return resultMsg;
    }

    public void setResultMsg(String resultMsg) {
        this.resultMsg = resultMsg;
    }

    public void setExceptionMsg(String exceptionMsg) {
        this.exceptionMsg = exceptionMsg;
    }
}
