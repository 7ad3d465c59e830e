package com.dorsazo.autodebug.bean.javabean;

import java.util.ArrayList;

/**
 * One node of a workflow file: a module and its function keys in run order.
 */
public class TestNode {
    private String moduleName;
    private ArrayList<String> functions;

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public ArrayList<String> getFunctions() {
        return functions;
    }

    public void setFunctions(ArrayList<String> functions) {
        this.functions = functions;
    }
}
