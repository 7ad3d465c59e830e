package ashy.earl.magicshell;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A module for MagicShell to install. The app only passes it through IMagicShellService and
 * IRootCallback, so it carries no fields here.
 */
public class ModuleInfo implements Parcelable {

    public ModuleInfo() {
    }

    protected ModuleInfo(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Parcelable.Creator<ModuleInfo> CREATOR = new Parcelable.Creator<ModuleInfo>() {
        @Override
        public ModuleInfo createFromParcel(Parcel source) {
            return new ModuleInfo(source);
        }

        @Override
        public ModuleInfo[] newArray(int size) {
            return new ModuleInfo[size];
        }
    };
}
