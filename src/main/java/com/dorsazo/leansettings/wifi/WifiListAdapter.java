/*
 * Backs a ListView with one row per scanned access point plus one extra row at the end.
 * refreshData replaces the held list and notifies the view. getCount reports one more than the
 * list size. getView inflates either an access-point row (SSID text and a lock or open signal icon
 * whose level comes from RSSI) or the trailing row with its text hidden. Row text comes from
 * updateConnectState: it uses the point's connectState when that is known, and otherwise asks
 * AdolphWiFiManager whether a configuration is saved for the SSID.
 */
package com.dorsazo.leansettings.wifi;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorsazo.leansettings.R;

import java.util.ArrayList;
import java.util.List;

public class WifiListAdapter extends BaseAdapter {
    private final String TAG = WifiListAdapter.class.getName();
    private final Context mContext;

    /**
     * Never null: it starts empty and refreshData replaces it with a fresh ArrayList, so getCount
     * always has a size to read.
     */
    private List<AccessPoint> accessPoints = new ArrayList<AccessPoint>();

    public WifiListAdapter(Context context) {
        mContext = context;
    }

    /**
     * scanResults must not be null, since its size is logged before copying. The list's element
     * references are copied into the adapter's own list, so later changes to the caller's list do
     * not change the rows.
     */
    public void refreshData(List<AccessPoint> scanResults) {
        accessPoints = new ArrayList<AccessPoint>();
        Log.i(TAG, "[WifiListAdapter] [refreshData]: " + scanResults.size());
        accessPoints.clear();

        accessPoints.addAll(scanResults);

        // Makes the attached ListView query getCount and getView again, so the new list is drawn.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // The +1 is the trailing row. With 3 points the count is 4: positions 0–2 are points and 3
        // is the trailing row. An empty list still gives a count of 1.
        return accessPoints.size() + 1;
    }

    @Override
    public AccessPoint getItem(int position) {
        // the trailing "add wifi" row has no access point behind it
        if (accessPoints != null && position >= 0 && position < accessPoints.size()) {
            return accessPoints.get(position);
        }

        return null;
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the position, so it is not stable across refreshes that reorder points.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Two row layouts are used: the access-point row and the trailing row.
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View curentView = null;
        ViewHolder2 holder2 = null;
        ViewHolder holder = null;
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
            // getCount() - 1 equals accessPoints.size(), so only the last position gets the
            // trailing layout. Every other position indexes accessPoints directly.
            if (position != getCount() - 1) {

                curentView = layoutInflater.inflate(R.layout.wifi_listitem, null);
                holder = new ViewHolder();
                holder.wifi_ssid = curentView.findViewById(R.id.ssid_TextView);
                holder.wifi_level = curentView.findViewById(R.id.wifi_level);
                curentView.setTag(holder);

                final AccessPoint point = accessPoints.get(position);
                // Maps the RSSI onto 5 buckets (0–4). setImageLevel below then picks the matching
                // level of the lock or open drawable.
                int level = WifiManager.calculateSignalLevel(point.mRssi, 5);
                // Any capability string containing WEP, PSK or EAP counts as secured. For example
                // "[WPA2-PSK-CCMP][ESS]" matches PSK, while "[ESS]" alone gets the open icon.
                if (point.capabilities.contains("WEP") || point.capabilities.contains("PSK") || point.capabilities.contains("EAP")) {
                    holder.wifi_level.setImageResource(R.drawable.wifi_signal_lock_teal);
                } else {
                    holder.wifi_level.setImageResource(R.drawable.wifi_signal_open_teal);
                }
                updateConnectState(holder,point);
                holder.wifi_level.setImageLevel(level);
            } else {
                curentView = layoutInflater.inflate(R.layout.wifi_add_wifi_listitem, null);
                holder2 = new ViewHolder2();
                holder2.add_wifi_textview = curentView.findViewById(R.id.add_wifi_textview);
                // The trailing row is inflated with its only text view hidden.
                holder2.add_wifi_textview.setVisibility(View.GONE);
            }
        return curentView;
    }

    /**
     * A known state goes to setWifiState. With UNKNOWN the text is the SSID, plus a second line
     * with the_saved when the manager reports a saved configuration for that SSID.
     */
    private void updateConnectState(ViewHolder holder , AccessPoint accessPoint){
        Log.i(TAG,"[WifiListAdapter] [updateConnectState] accessPoint: " + accessPoint.connectState + "   " + accessPoint.ssid);
        if(accessPoint.connectState != AccessPoint.ConnectState.UNKNOWN){
            setWifiState(holder , accessPoint);
        }else {
            boolean isExist = AdolphWiFiManager.getInstance(mContext).judgeExistConfigs(accessPoint.ssid);
            if(isExist){
                setWifiText(holder , accessPoint.ssid + "\n" + mContext.getResources().getString(R.string.the_saved));
            }else{
                setWifiText(holder ,accessPoint.ssid);
            }
        }

    }

    /**
     * Most states put the SSID on the first line and a state string on the second. DISCONNECTING
     * and DISCONNECTED show the bare SSID. A null point returns without touching the text.
     */
    private void setWifiState(ViewHolder holder , AccessPoint accessPoint) {
        if(accessPoint == null){
            return;
        }
        AccessPoint.ConnectState currentState = accessPoint.connectState;
        Log.d(TAG, "[WifiListAdapter] setWifiState accessPoint:" + currentState + "   ssid:" + accessPoint.ssid);
        switch (currentState) {
            case AUTHENTICATING:
                setWifiText(holder ,accessPoint.ssid + "\n" +mContext.getResources().getString(R.string.supplicant_state_authenticating));
                break;
            case OBTAINING_IPADDR:
                setWifiText(holder ,accessPoint.ssid + "\n" +mContext.getResources().getString(R.string.supplicant_state_obtaining_ipaddr));
                break;
            case CONNECTING:
                setWifiText(holder ,accessPoint.ssid + "\n" +mContext.getResources().getString(R.string.supplicant_state_connecting));
                break;
            case CONNECTED:
                setWifiText(holder , accessPoint.ssid + "\n" + mContext.getResources().getString(R.string.supplicant_state_connected));
                break;
            case SUSPENDED:
                setWifiText(holder , accessPoint.ssid + "\n" +mContext.getResources().getString(R.string.supplicant_state_suspended));
                break;
            case DISCONNECTING:
                setWifiText(holder , accessPoint.ssid);//disconnected
                break;
            case DISCONNECTED:
                setWifiText(holder ,accessPoint.ssid);
                break;
            case FAILED:
                setWifiText(holder ,accessPoint.ssid + "\n" +mContext.getResources().getString(R.string.supplicant_state_failed));
                break;
            case BLOCKED:
                setWifiText(holder ,accessPoint.ssid + "\n" +mContext.getResources().getString(R.string.supplicant_state_blocked));
                break;
            case VERIFYING_POOR_LINK:
                setWifiText(holder ,accessPoint.ssid + "\n" +mContext.getResources().getString(R.string.supplicant_state_verifying_poor_link));
                break;
            case CAPTIVE_PORTAL_CHECK:
                setWifiText(holder ,accessPoint.ssid + "\n" +mContext.getResources().getString(R.string.supplicant_state_captive_portal_check));
                break;
            case UNAUTHENTICATION:
                setWifiText(holder ,accessPoint.ssid + "\n" +mContext.getResources().getString(R.string.supplicant_state_authentication_failed));
                break;
           // Other states leave the row's text as the layout inflated it, with no SSID set.
           default:
               break;
        }
    }

    private void setWifiText(ViewHolder holder , String text){
        Log.i(TAG, "[WifiListAdapter] [setWifiText] text: " + text);
        holder.wifi_ssid.setText(text);
    }

    /**
     * Holds the two views of an access-point row and is stored as that row's tag.
     */
    private static class ViewHolder {
        private TextView wifi_ssid;
        private ImageView wifi_level;
    }

    /**
     * Used only for the trailing row, and not stored as a tag.
     */
    private class ViewHolder2 {
        private TextView add_wifi_textview;
    }

}
