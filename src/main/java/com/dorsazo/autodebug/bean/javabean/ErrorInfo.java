/*
 * Plain holder for one failed check: description, error code, link, type, module, function and an
 * environment string. Only description and function have getters, so the other fields can be set
 * but not read back through this class.
 */
package com.dorsazo.autodebug.bean.javabean;

/**
 * A check that did not pass: text, error code, help link and where it happened.
 */
public class ErrorInfo {
    private String description;
    private String errorCode;
    private String link;
    private String type;
    private String module;
    private String function;
    private String supportEvn;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public String getFunction() {
        return function;
    }

    public void setFunction(String function) {
        this.function = function;
    }

    public void setSupportEvn(String supportEvn) {
        this.supportEvn = supportEvn;
    }
}
