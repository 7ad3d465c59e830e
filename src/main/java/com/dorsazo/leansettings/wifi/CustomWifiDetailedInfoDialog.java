/*
 * Details dialog for one access point, with a button to forget it. onCreateDialog inflates the
 * layout, binds the labels and appends each value to the text the label already has: SSID, state
 * summary, security and, when the access point carries a WifiInfo, signal, link speed, IPv4
 * address and band. Forgetting removes the network through the manager and deletes the entry
 * stored under the SSID, closes, then posts UPDATEWIFILIST. The connect button only closes the
 * dialog.
 */
package com.dorsazo.leansettings.wifi;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.dorsazo.leansettings.R;
import com.dorsazo.leansettings.model.EbMessageEvent;

import org.greenrobot.eventbus.EventBus;

public class CustomWifiDetailedInfoDialog extends DialogFragment implements View.OnClickListener{

    private Context mContext;
    private AccessPoint mAccessPoint;
    private TextView wifiDetail_name;
    private TextView wifiDetail_frequency;
    private TextView wifiDetail_state;
    private TextView wifiDetail_signal;
    private TextView wifiDetail_ipadress;
    private TextView wifiDetail_security;
    private TextView wifiDetail_speed;

    /**
     * The context and access point live only in fields, so a recreated fragment loses them and
     * onCreate closes it.
     */
    public CustomWifiDetailedInfoDialog(Context context,AccessPoint accessPoint)
    {
        mContext = context;
        mAccessPoint = accessPoint;
    }

    /** For the fragment manager, which restores a shown dialog with this constructor. */
    public CustomWifiDetailedInfoDialog() {
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A dialog the fragment manager restores has lost what its constructor was given, so it
        // is closed without showing; the user opens it again from the list.
        if (mAccessPoint == null) {
            setShowsDialog(false);
            dismiss();
        }
    }

    // 整形转Ip地址
    private String intToIp(int i) {
        // Reads the int low byte first, e.g. 0x0101A8C0 gives 192.168.1.1. The shift is signed,
        // but each byte is masked with 0xFF, so no part turns negative.
        return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF)
                + "." + (i >> 24 & 0xFF);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View v = getLayoutInflater().inflate(R.layout.wificonnectdetailinfo, null);
        initViews(v);
        initViewData();

        return builder.setView(v).setCancelable(true).create();
    }

    private void initViews(View v) {
        wifiDetail_name = (TextView) v.findViewById(R.id.wifiDetail_name);
        wifiDetail_state = (TextView) v.findViewById(R.id.wifiDetail_stateinfo);
        wifiDetail_signal = (TextView) v.findViewById(R.id.wifiDetail_signal);
        wifiDetail_speed = (TextView) v.findViewById(R.id.wifiDetail_speed);
        wifiDetail_ipadress = (TextView) v.findViewById(R.id.wifiDetail_ipadress);
        wifiDetail_frequency = (TextView) v.findViewById(R.id.wifiDetail_frequency);
        wifiDetail_security = (TextView) v.findViewById(R.id.wifiDetail_security);

        Button btnCancelSaved = (Button) v.findViewById(R.id.wifiDetail_cancle_Button);
        Button btnConnect = (Button) v.findViewById(R.id.wifiDetail_connect_Button);

        btnCancelSaved.setOnClickListener(this);
        btnConnect.setOnClickListener(this);

    }

    private void initViewData(){
        wifiDetail_name.setText(wifiDetail_name.getText() + mAccessPoint.ssid);
        // The summary is chosen from the current state and from whether the network is unsaved
        // (networkId -1).
        wifiDetail_state.setText(wifiDetail_state.getText().toString()+Summary.get(mContext,mAccessPoint.getState(),mAccessPoint.networkId == -1));
        wifiDetail_security.setText(wifiDetail_security.getText().toString()+mAccessPoint.getSecurityString(false));

        WifiInfo info = mAccessPoint.getInfo();
        // Without a WifiInfo, the signal, speed, address and band labels keep only their layout
        // text.
        if(info != null){
            wifiDetail_signal.setText(wifiDetail_signal.getText().toString() + info.getRssi() + "dBm");
            wifiDetail_speed.setText(wifiDetail_speed.getText().toString() + info.getLinkSpeed() + "Mbps");
            wifiDetail_ipadress.setText(wifiDetail_ipadress.getText().toString() + intToIp(info.getIpAddress()));
            // A frequency of -1 counts as unknown and leaves the band label untouched.
            if (info.getFrequency() != -1) {
                String band = getString(info);
                if (band != null) {
                    wifiDetail_frequency.setText(wifiDetail_frequency.getText().toString() + band);
                }
            }
        }
    }

    /**
     * Maps a frequency in MHz to a band name: 2400 to 2499 gives 2.4 GHz and 4900 to 5899 gives 5
     * GHz, e.g. 2412 and 5180. Anything else, such as 5955, gives null.
     */
    private String getString(WifiInfo info) {
        final int frequency = info.getFrequency();
        final Resources resources = mContext.getResources();
        if (frequency >= 2400 && frequency < 2500) {
            return resources.getString(R.string.wifi_band_24ghz);
        } else if (frequency >= 4900 && frequency < 5900) {
            return resources.getString(R.string.wifi_band_5ghz);
        } else {
            return null;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.wifiDetail_cancle_Button) {
            // handleCancelSaved closes the dialog first; the list update is posted after it
            // returns.
            handleCancelSaved();
            EventBus.getDefault().post(new EbMessageEvent(EbMessageEvent.EbMessageType.UPDATEWIFILIST));
        } else if (id == R.id.wifiDetail_connect_Button) {
            dismiss();
        }
    }

    /**
     * Forgets the network by SSID, then removes the password entry saved under that SSID.
     */
    private void handleCancelSaved(){
        AdolphWiFiManager.getInstance(mContext).forget(mAccessPoint.ssid);
        WifiConfigSharedPreUtils.getInstance().removeString(mAccessPoint.ssid);

        dismiss();
    }



    @Override
    public void onDestroyView() {
        // Clears both references after the view is gone, so the fragment no longer holds them.
        mAccessPoint = null;
        mContext = null;

        super.onDestroyView();
    }

}
