package ashy.earl.magicshell.module;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Options of a screenshot. The app sends it as given and reads none of it, so it carries no fields
 * here.
 */
public class ScreenShotConfig implements Parcelable {

    public ScreenShotConfig() {
    }

    protected ScreenShotConfig(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Parcelable.Creator<ScreenShotConfig> CREATOR = new Parcelable.Creator<ScreenShotConfig>() {
        @Override
        public ScreenShotConfig createFromParcel(Parcel source) {
            return new ScreenShotConfig(source);
        }

        @Override
        public ScreenShotConfig[] newArray(int size) {
            return new ScreenShotConfig[size];
        }
    };
}
