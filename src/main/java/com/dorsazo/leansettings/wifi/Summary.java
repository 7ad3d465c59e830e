/*
 * Builds a localized status line for a Wi-Fi connection by choosing a format string from a
 * resource array, indexed by the detailed state's ordinal, and filling in the SSID when one is
 * known.
 */
package com.dorsazo.leansettings.wifi;

import android.content.Context;
import android.net.NetworkInfo;

import com.dorsazo.leansettings.R;

class Summary {

    static String get(Context context, String ssid, NetworkInfo.DetailedState state,
                               boolean isEphemeral) {
        if (state == NetworkInfo.DetailedState.CONNECTED && isEphemeral && ssid == null) {
            // If network is connected, but we don't have a SSID result yet, say
            // connected without the SSID.
            return context.getString(R.string.connected_via_wfa);
        }

        // The entries must follow DetailedState declaration order, because the ordinal is the
        // index.
        final String[] formats = context.getResources().getStringArray((ssid == null)
                ? R.array.wifi_status : R.array.wifi_status_with_ssid);
        int index = state.ordinal();

        // A state past the end of the array, or one with an empty entry, yields null rather than
        // text.
        if (index >= formats.length || formats[index].isEmpty()) {
            return null;
        }

        return String.format(formats[index], ssid);
    }

    static String get(Context context, NetworkInfo.DetailedState state, boolean isEphemeral) {
        return get(context, null, state, isEphemeral);
    }

}
