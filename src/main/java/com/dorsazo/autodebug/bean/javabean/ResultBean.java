/*
 * Plain holder for a finished check: module, function key, result text and process text. module
 * can be set but has no getter, while the other three fields can be both set and read.
 */
package com.dorsazo.autodebug.bean.javabean;

/**
 * A check that finished: module, function key and the texts shown for it.
 */
public class ResultBean {
    private String module;
    private String function;
    private String resultTips;
    private String processTips;

    public void setModule(String module) {
        this.module = module;
    }

    public String getFunction() {
        return function;
    }

    public void setFunction(String function) {
        this.function = function;
    }

    public String getResultTips() {
        return resultTips;
    }

    public void setResultTips(String resultTips) {
        this.resultTips = resultTips;
    }

    public String getProcessTips() {
        return processTips;
    }

    public void setProcessTips(String processTips) {
        this.processTips = processTips;
    }
}
