package ashy.earl.magicshell.module.net;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Mirror of the hidden android.net.NetworkStats, only passed through NetworkStatsManagerModule;
 * the app reads none of it, so it carries no fields here.
 */
public class NetworkStats implements Parcelable {

    public NetworkStats() {
    }

    protected NetworkStats(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Parcelable.Creator<NetworkStats> CREATOR = new Parcelable.Creator<NetworkStats>() {
        @Override
        public NetworkStats createFromParcel(Parcel source) {
            return new NetworkStats(source);
        }

        @Override
        public NetworkStats[] newArray(int size) {
            return new NetworkStats[size];
        }
    };
}
