package ashy.earl.magicshell.module.net;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Mirror of the hidden android.net.NetworkTemplate, only passed to NetworkStatsManagerModule; the
 * app sets none of it, so it carries no fields here.
 */
public class NetworkTemplate implements Parcelable {

    public NetworkTemplate() {
    }

    protected NetworkTemplate(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Parcelable.Creator<NetworkTemplate> CREATOR = new Parcelable.Creator<NetworkTemplate>() {
        @Override
        public NetworkTemplate createFromParcel(Parcel source) {
            return new NetworkTemplate(source);
        }

        @Override
        public NetworkTemplate[] newArray(int size) {
            return new NetworkTemplate[size];
        }
    };
}
