/*
 * Dialog for a saved network, offering forget, cancel and connect. It appends the SSID to the
 * layout's label. Forget removes the network through the manager. Connect first drops the current
 * Wi-Fi link, then connects with the password saved under the SSID. Both of these post
 * UPDATEWIFILIST and then close; cancel only closes.
 */
package com.dorsazo.leansettings.wifi;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.dorsazo.leansettings.R;
import com.dorsazo.leansettings.model.EbMessageEvent;

import org.greenrobot.eventbus.EventBus;

public class CustomWifiSavedDialog extends DialogFragment implements View.OnClickListener{

    private Context mContext;
    private AccessPoint mAccessPoint;

    /**
     * The context and access point are kept only in fields, so a recreated fragment loses them and
     * onCreate closes it.
     */
    public CustomWifiSavedDialog(Context context,AccessPoint accessPoint)
    {
        mContext = context;
        mAccessPoint = accessPoint;
    }

    /** For the fragment manager, which restores a shown dialog with this constructor. */
    public CustomWifiSavedDialog() {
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
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // requireActivity throws if the fragment is not attached, where getActivity would return
        // null.
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        View v = getLayoutInflater().inflate(R.layout.customwifisaveddialog, null);

        initViews(v);

        return builder.setView(v).setCancelable(true).create();
    }

    private void initViews(View v) {
        TextView accessPointName = (TextView) v.findViewById(R.id.custom_wifisvaedName);
        Button btnCancelSaved = (Button) v.findViewById(R.id.wifisvaed_mCancleSaved_Button);
        Button btnCancle = (Button) v.findViewById(R.id.wifisvaed_mCancle_Button);
        Button btnConnect = (Button) v.findViewById(R.id.wifisvaed_mConnect_Button);

        btnCancelSaved.setOnClickListener(this);
        btnCancle.setOnClickListener(this);
        btnConnect.setOnClickListener(this);

        // Appends the SSID to the label text from the layout.
        accessPointName.setText(accessPointName.getText() + mAccessPoint.ssid);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.wifisvaed_mCancleSaved_Button) {
            handleCancelSaved();
        } else if (id == R.id.wifisvaed_mCancle_Button) {
            dismiss();
        } else if (id == R.id.wifisvaed_mConnect_Button) {
            handleConnect();
        }
    }

    private void handleCancelSaved(){
        AdolphWiFiManager.getInstance(mContext).forget(mAccessPoint.ssid);
        EventBus.getDefault().post(new EbMessageEvent(EbMessageEvent.EbMessageType.UPDATEWIFILIST));
        dismiss();
    }

    private void handleConnect(){
        // 连接前先断开已连接的wifi
        AdolphWiFiManager.getInstance(mContext).disconnectWifi();
        // Reads the password stored under this SSID, the entry the connect dialog writes.
        String pwd = WifiConfigSharedPreUtils.getInstance().getString(mAccessPoint.ssid);
        //自定义连接
        AdolphWiFiManager.getInstance(mContext).connect(mAccessPoint, pwd);
        EventBus.getDefault().post(new EbMessageEvent(EbMessageEvent.EbMessageType.UPDATEWIFILIST));
        dismiss();
    }

    @Override
    public void onDestroyView() {
        // Drops both references after the view is destroyed.
        mAccessPoint = null;
        mContext = null;

        super.onDestroyView();
    }

}
