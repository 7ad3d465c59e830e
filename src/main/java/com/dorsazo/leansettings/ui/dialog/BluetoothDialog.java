/*
 * Presents a Bluetooth on/off dialog: a checkbox mirrors the default adapter's state, toggling it
 * enables or disables the adapter, and a text view shows the status plus, when on, the adapter
 * name and address. With no adapter, or on two specific model names, the checkbox is hidden and
 * only a no-device message is shown. The updatingCheckBox flag separates programmatic checkbox
 * changes from user taps so syncing the UI does not toggle the radio.
 */
package com.dorsazo.leansettings.ui.dialog;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.dorsazo.leansettings.R;

public class BluetoothDialog extends AlertDialog implements View.OnClickListener {
    private BluetoothAdapter bluetoothAdapter;
    private CheckBox bluetooth_checkBox;
    private Button bluetooth_cancel_bt;
    private TextView bluetooth_tip;
    private Context mContext;
    /**
     * True only while updateBluetoothOnoff sets the checkbox; the change listener returns early
     * while it is set.
     */
    private boolean updatingCheckBox;
    public BluetoothDialog(Context context) {
        super(context);
        mContext=context;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bluetooth_dialog);
        //1、获取蓝牙设配器
         bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        initWidget();
    }

    private void initWidget() {
        bluetooth_cancel_bt=findViewById(R.id.bluetooth_cancel_bt);
        bluetooth_cancel_bt.setOnClickListener(this);
        bluetooth_tip = findViewById(R.id.bluetooth_tip);
        bluetooth_checkBox=findViewById(R.id.bluetooth_checkBox);
        bluetooth_checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (updatingCheckBox) {
                    return;
                }
                // Enabling also asks the system to make the device discoverable for 2 * 60 = 120
                // seconds.
                if (isChecked){
                    bluetoothAdapter.enable();
                    bluetooth_tip.setText(getBluetoothText(true));
                    Intent discoverableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
                    discoverableIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 2 * 60);
                    mContext.startActivity(discoverableIntent);
                }else {
                    //取消蓝牙
                    bluetoothAdapter.disable();
                    bluetooth_tip.setText(mContext.getString(R.string.bluth_unopen));
                }
            }
        });

        // Skipping updateBluetoothOnoff here keeps a null adapter from being dereferenced; with
        // the checkbox gone its listener cannot fire either.
        if (bluetoothAdapter==null||TextUtils.equals(Build.MODEL, "st-jkv352-01")||TextUtils.equals(Build.MODEL, "ST_LANGO_Hi3751V352")) {
            bluetooth_tip.setText(mContext.getResources().getString(R.string.unfindbluthdrive));
            bluetooth_checkBox.setVisibility(View.GONE);
        }else {
            updateBluetoothOnoff();
        }
    }
    /**
     * 判断蓝牙是否被打开
     */
    private void updateBluetoothOnoff() {
        // Set before setChecked so the listener ignores the resulting change and does not call
        // enable() or disable() again; cleared afterwards so user taps act normally.
        updatingCheckBox = true;
        if (bluetoothAdapter.isEnabled()) {
            bluetooth_checkBox.setChecked(true);
            bluetooth_tip.setText(getBluetoothText(true));
        } else {
            bluetooth_checkBox.setChecked(false);
            bluetooth_tip.setText(getBluetoothText(false));
        }
        updatingCheckBox = false;
    }
    /**
     * 根据传入的值显示相应的文本
     */
    private StringBuilder getBluetoothText(boolean BluetoothOnoff) {
        // With the adapter on, each line follows a blank line: status, then the name label and
        // adapter name, then the address label and address; a null adapter yields only the
        // no-device message.
        StringBuilder stringBuilder = new StringBuilder();
        if (bluetoothAdapter == null) {
            stringBuilder.append(mContext.getResources().getString(R.string.unfindbluthdrive));
        }else if (BluetoothOnoff) {
            stringBuilder.append("\n\n" +mContext.getResources().getString(R.string.bluth_open));
            stringBuilder.append("\n\n"+mContext.getResources().getString(R.string.bluth_name)+"：");
            stringBuilder.append(bluetoothAdapter.getName());
            stringBuilder.append("\n\n"+mContext.getResources().getString(R.string.bluth_mac)+"："+getBluetoothMacAddr());
        } else {
            stringBuilder.append(mContext.getResources().getString(R.string.bluth_unopen));
        }
        return stringBuilder;
    }
    //获取蓝牙的mac地址
    private String getBluetoothMacAddr() {
        // Prefers the adapter's own address and reads the bluetooth_address secure setting only
        // when there is no adapter.
        String macAddr;
        if (bluetoothAdapter != null) {
            macAddr = bluetoothAdapter.getAddress();
        } else {
            macAddr = Settings.Secure.getString(mContext.getContentResolver(), "bluetooth_address");
        }
        return macAddr;
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.bluetooth_cancel_bt:
                dismiss();
                break;
        }
    }
}
