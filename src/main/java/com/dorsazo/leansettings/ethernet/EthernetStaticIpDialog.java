/*
 * A dialog for entering a static Ethernet address, a netmask or prefix, a gateway and two DNS
 * servers. On start it fills the five fields from the persist.sys.static.* system properties. Each
 * text change in a field re-runs checkIPValue, which enables the connect button only when the
 * entries pass validation. saveIpSettingInfo writes the fields back to those same properties and
 * hands each value to the GetStaticIpInfo callback. The connect button instead notifies the
 * listener set through setOnEthernetConntectOnListener and then closes the dialog, while focus
 * changes show or hide the soft keyboard.
 */
package com.dorsazo.leansettings.ethernet;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import ashy.earl.magicshell.clientapi.PowerManagerModule;
import ashy.earl.magicshell.clientapi.SystemPropertiesModule;

import com.dorsazo.leansettings.R;
import com.dorsazo.leansettings.utils.CommonUtils;
import com.dorsazo.leansettings.utils.Lg;
import com.dorsazo.leansettings.utils.NetUtils;
import com.dorsazo.leansettings.utils.SoftInputUtils;

import java.util.regex.Pattern;

/**
 * Serves as the text watcher, click listener and focus listener for all five fields and both
 * buttons, so the callbacks below branch on the view id where needed.
 */
class EthernetStaticIpDialog extends AlertDialog implements TextWatcher, View.OnClickListener, View.OnFocusChangeListener {
    /**
     * Must be set through setOnEthernetConntectOnListener before the connect button is clicked,
     * because onClick calls it with no null check.
     */
    private EthernetConntectOnListener mEthernetConntectOnListener;
    private Context mcontext;
    private View mView;
    private EditText mIpAddressView;
    private EditText ipnetmask;
    private EditText mIPgateway;
    private EditText mdns1;
    private EditText mdns2;
    private Button ethernet_mCancle_Button;
    private Button ethernet_mConnect_Button;
    /**
     * Written in place of any field left empty when saving, so each property and callback value is
     * a non-empty string.
     */
    private final String nullIpInfo = "0.0.0.0";
    private Resources resources = null;

    /**
     * Receives the five values from saveIpSettingInfo; the booleans its methods return are ignored
     * here.
     */
    public GetStaticIpInfo mGetStaticInfo;

    public EthernetStaticIpDialog(Context context, GetStaticIpInfo getStaticInfo) {
        super(context);
        mcontext = context;
        this.mGetStaticInfo = getStaticInfo;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is inflated and passed to setView before super.onCreate, so the custom views
        // already exist when AlertDialog builds its content.
        mView = getLayoutInflater().inflate(R.layout.static_ethernet_setting_dialog_layout, null);
        setView(mView);
        setInverseBackgroundForced(true);

        mIpAddressView = (EditText) mView.findViewById(R.id.ipaddress);
        ipnetmask = (EditText) mView.findViewById(R.id.network_prefix_length);
        mIPgateway = (EditText) mView.findViewById(R.id.gateway);
        mdns1 = (EditText) mView.findViewById(R.id.dns1);
        mdns2 = (EditText) mView.findViewById(R.id.dns2);

        resources = mcontext.getResources();
        ethernet_mCancle_Button = (Button) mView.findViewById(R.id.ethernet_mCancle_Button);
        ethernet_mConnect_Button = (Button) mView.findViewById(R.id.ethernet_mConnect_Button);
        // The button starts gray, matching a disabled state; checkIPValue in onStart then sets the
        // real enabled flag and colour.
        ethernet_mConnect_Button.setTextColor(resources.getColor(R.color.gray));

        ethernet_mCancle_Button.setOnClickListener(this);
        ethernet_mConnect_Button.setOnClickListener(this);

        // A change in any field re-validates all five entries, not just the edited one.
        mIpAddressView.addTextChangedListener(this);
        ipnetmask.addTextChangedListener(this);
        mIPgateway.addTextChangedListener(this);
        mdns1.addTextChangedListener(this);
        mdns2.addTextChangedListener(this);

        mIpAddressView.setOnFocusChangeListener(this);
        ipnetmask.setOnFocusChangeListener(this);
        mIPgateway.setOnFocusChangeListener(this);
        mdns1.setOnFocusChangeListener(this);
        mdns2.setOnFocusChangeListener(this);

        setTitle(mcontext.getString(R.string.ethernet_settings));
        super.onCreate(savedInstanceState);
    }


    @Override
    public void onStart() {
        super.onStart();
        // The fields are filled first so that the validation below sees the stored values. setText
        // also fires afterTextChanged, but the explicit call still covers the case where no
        // property is set and no text changes.
        updateIpSettingsInfo();
        checkIPValue();
    }


    private void updateIpSettingsInfo() {
        Lg.i("settings","Static IP status updateIpSettingsInfo");
        String ipstr = SystemPropertiesModule.get("persist.sys.static.ip");
        if (!TextUtils.isEmpty(ipstr)) {
            mIpAddressView.setText(ipstr);
        }
        String gatewayStr = SystemPropertiesModule.get("persist.sys.static.gateway");
        if (!TextUtils.isEmpty(gatewayStr)) {
            mIPgateway.setText(gatewayStr);
        }
        String netmStr = SystemPropertiesModule.get("persist.sys.static.netmask");
        if (!TextUtils.isEmpty(netmStr)) {
            ipnetmask.setText(netmStr);
        }
        String dns1Str = SystemPropertiesModule.get("persist.sys.static.dns1");
        if (!TextUtils.isEmpty(dns1Str)) {
            mdns1.setText(dns1Str);
        }
        String dns2Str = SystemPropertiesModule.get("persist.sys.static.dns2");
        if (!TextUtils.isEmpty(dns2Str)) {
            mdns2.setText(dns2Str);
        }

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Enter on any of the five fields brings up the soft keyboard for that field. The event is
        // then still passed to super, whatever its action.
        if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            View focusView= getCurrentFocus();
            // With no focused view, the method returns false without passing the event to super.
            if (focusView == null) return false;
            switch(focusView.getId()){
                case R.id.ipaddress:
                case R.id.network_prefix_length:
                case R.id.gateway:
                case R.id.dns1:
                case R.id.dns2:
                    SoftInputUtils.showSoftInput(mcontext,focusView);
                    break;
                default:
                    break;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    public void saveIpSettingInfo() {
        String ipaddresstr = mIpAddressView.getText().toString();
        String gatewaystr = mIPgateway.getText().toString();
        String netmaskstr = ipnetmask.getText().toString();
        String dns1str = mdns1.getText().toString();
        String dns2str = mdns2.getText().toString();
        if (TextUtils.isEmpty(mIpAddressView.getText().toString()))
            ipaddresstr = nullIpInfo;
        if (TextUtils.isEmpty(mIPgateway.getText().toString()))
            gatewaystr = nullIpInfo;
        if (TextUtils.isEmpty(ipnetmask.getText().toString()))
            netmaskstr = nullIpInfo;
        if (TextUtils.isEmpty(mdns1.getText().toString()))
            dns1str = nullIpInfo;
        if (TextUtils.isEmpty(mdns2.getText().toString()))
            dns2str = nullIpInfo;

        // These are the properties that updateIpSettingsInfo reads back and that
        // EthernetUtils.setStaticIpConfiguration applies.
        SystemPropertiesModule.get().set("persist.sys.static.ip", ipaddresstr);
        SystemPropertiesModule.get().set("persist.sys.static.gateway", gatewaystr);
        SystemPropertiesModule.get().set("persist.sys.static.netmask", netmaskstr);
        SystemPropertiesModule.get().set("persist.sys.static.dns1", dns1str);
        SystemPropertiesModule.get().set("persist.sys.static.dns2", dns2str);

        // The callback gets the same substituted values as the properties, in the order ip,
        // netmask, gateway, dns1, dns2.
        mGetStaticInfo.getStaticIp(ipaddresstr);
        mGetStaticInfo.getStaticNetMask(netmaskstr);
        mGetStaticInfo.getStaticGateway(gatewaystr);
        mGetStaticInfo.getStaticDns1(dns1str);
        mGetStaticInfo.getStaticDns2(dns2str);
    }

    public void checkIPValue() {
        String ip = mIpAddressView.getText().toString();
        String gateway = mIPgateway.getText().toString();
        String dns1 = mdns1.getText().toString();
        String dns2 = mdns2.getText().toString();

        String netmsk = ipnetmask.getText().toString();
        String regStr = "(^((\\d|[01]?\\d\\d|2[0-4]\\d|25[0-5])\\.){3}(\\d|[01]?\\d\\d|2[0-4]\\d|25[0-5])$)|^(\\d|[1-2]\\d|3[0-2])$";
        Pattern pattern = Pattern.compile(regStr);
        // IP, gateway and DNS1 are required and must pass NetUtils.isValidIpAddress, and the
        // netmask must match the pattern; DNS2 is checked only after all of these pass.
        boolean enable = NetUtils.isValidIpAddress(ip) && NetUtils.isValidIpAddress(gateway) && (NetUtils.isValidIpAddress(dns1)
                && pattern.matcher(netmsk).matches());
        if (enable) {
            enable = (TextUtils.isEmpty(dns2) || NetUtils.isValidIpAddress(dns2));
            Lg.i("Ethernet","enable:"+ enable);
        }
        // The text colour follows the enabled flag: white when enabled, gray otherwise.
        ethernet_mConnect_Button.setEnabled(enable);
        if (enable) {
            ethernet_mConnect_Button.setTextColor(resources.getColor(R.color.white));
        } else {
            ethernet_mConnect_Button.setTextColor(resources.getColor(R.color.gray));
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs after each edit in any of the five fields, which keeps the button state current
        // while typing.
        checkIPValue();
        Lg.i("Ethernet","afterTextChanged");
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        Lg.i("Ethernet","beforeTextChanged");
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        Lg.i("Ethernet","onTextChanged："+ s.toString());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ethernet_mCancle_Button:
                dismiss();
                break;
            case R.id.ethernet_mConnect_Button:
                // The listener is notified before the dialog closes; this branch does not call
                // saveIpSettingInfo itself.
                mEthernetConntectOnListener.onConnectListener();
                dismiss();
                // Only when CommonUtils.isHq2853() is true, a follow-up dialog is built on the
                // stored context, since this dialog is already dismissed. Confirming it calls
                // PowerManagerModule's reboot, and cancelling just closes it.
                if (CommonUtils.isHq2853()){
                    AlertDialog dialog = new AlertDialog.Builder(mcontext).setTitle("提示")
                            .setMessage(mcontext.getResources().getString(R.string.use_static_eth))
                            .setPositiveButton(mcontext.getResources().getString(R.string.sure), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    PowerManagerModule.get().reboot(false,null,false);
                                }
                            }).setNegativeButton(mcontext.getResources().getString(R.string.cancle), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).create();
                    dialog.show();
                }

                break;
        }
    }

    public void setOnEthernetConntectOnListener(EthernetConntectOnListener ethernetConntectOnListener) {
        mEthernetConntectOnListener = ethernetConntectOnListener;
    }

    /**
     * Callback for the connect button, fired on each click just before the dialog is dismissed.
     */
    interface EthernetConntectOnListener {
        void onConnectListener();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Gaining focus shows the soft keyboard for that field, and losing focus hides it.
        if (hasFocus){
            SoftInputUtils.showSoftInput(mcontext,v);
        }else {
            SoftInputUtils.hideSoftInputFromWindow(mcontext,v);
        }
    }
}
