package com.dorsazo.autodebug.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;

/**
 * The system check's upgrade dialog; its content view is set by the caller.
 */
public class SysAppCheckUptDialog extends Dialog {

    public SysAppCheckUptDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
    }
}
