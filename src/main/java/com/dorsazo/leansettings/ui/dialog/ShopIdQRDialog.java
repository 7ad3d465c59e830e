/*
 * Shows a dialog whose QR view encodes the shop id from the app's screen info, set once during
 * creation and only when that info exists and is bound.
 */
package com.dorsazo.leansettings.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;

import ashy.earl.widget_qr.EarlQRView;

import com.dorsazo.data.ScreenInfo;
import com.dorsazo.leansettings.App;
import com.dorsazo.leansettings.R;

public class ShopIdQRDialog extends AlertDialog {

    private EarlQRView show_id_Qr;
    public ShopIdQRDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shop_id_qr_dialog);
        // Runs after setContentView and before updateScreenInfo, which writes to the view it
        // finds.
        initWidget();
        updateScreenInfo();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    private void updateScreenInfo() {
        ScreenInfo info = App.getScreenInfo();
        if(info==null){
            return;
        }
        if(info.bind){
            show_id_Qr.setEncodeContent(String.valueOf(info.shopId));
        }
    }

    private void initWidget() {
        show_id_Qr = (EarlQRView)findViewById(R.id.show_id_Qr);
    }
}
