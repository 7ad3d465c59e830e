package ashy.earl.magicshell.module.net;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Mirror of the hidden android.net.NetworkStatsHistory, only returned by
 * NetworkStatsManagerModule; the app reads none of it, so it carries no fields here.
 */
public class NetworkStatsHistory implements Parcelable {

    public NetworkStatsHistory() {
    }

    protected NetworkStatsHistory(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Parcelable.Creator<NetworkStatsHistory> CREATOR = new Parcelable.Creator<NetworkStatsHistory>() {
        @Override
        public NetworkStatsHistory createFromParcel(Parcel source) {
            return new NetworkStatsHistory(source);
        }

        @Override
        public NetworkStatsHistory[] newArray(int size) {
            return new NetworkStatsHistory[size];
        }
    };
}
