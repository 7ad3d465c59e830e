/*
 * An empty Parcelable: writeToParcel writes nothing and the Parcel constructor reads nothing, so
 * both sides stay in step at zero bytes. CREATOR builds a fresh instance on the receiving side,
 * and describeContents reports no file descriptors.
 */
package ashy.earl.magicshell.module;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Answer of ISettingsModule.list. The app reads none of it, so it carries no fields here.
 */
public class SettingList implements Parcelable {

    public SettingList() {
    }

    protected SettingList(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Parcelable.Creator<SettingList> CREATOR = new Parcelable.Creator<SettingList>() {
        @Override
        public SettingList createFromParcel(Parcel source) {
            return new SettingList(source);
        }

        @Override
        public SettingList[] newArray(int size) {
            return new SettingList[size];
        }
    };
}
