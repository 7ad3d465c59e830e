/*
 * Carries a started process across binder. writeToParcel writes two ints and then three parcelable
 * descriptors, and the Parcel constructor, which CREATOR calls on the receiving side, reads them
 * back in that same order.
 */
package ashy.earl.magicshell.module;

import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;

/**
 * A process that IRuntimeModule started: the token that names it to the module, its pid, and its
 * stderr, stdin and stdout pipes (any of them may be null).
 */
public class ProcessInfo implements Parcelable {
    public int token;
    public int pid;
    public ParcelFileDescriptor error;
    public ParcelFileDescriptor output;
    /**
     * A null descriptor is written as null by writeParcelable and read back as null.
     */
    public ParcelFileDescriptor input;

    public ProcessInfo(int token, int pid, ParcelFileDescriptor error, ParcelFileDescriptor output,
            ParcelFileDescriptor input) {
        this.token = token;
        this.pid = pid;
        this.error = error;
        this.output = output;
        this.input = input;
    }

    protected ProcessInfo(Parcel in) {
        // The read order must match writeToParcel.
        this.token = in.readInt();
        this.pid = in.readInt();
        this.error = in.readParcelable(ParcelFileDescriptor.class.getClassLoader());
        this.output = in.readParcelable(ParcelFileDescriptor.class.getClassLoader());
        this.input = in.readParcelable(ParcelFileDescriptor.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        // Declares that the parcel holds file descriptors, since it carries up to three pipes.
        return CONTENTS_FILE_DESCRIPTOR;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.token);
        dest.writeInt(this.pid);
        // flags is passed on, so with PARCELABLE_WRITE_RETURN_VALUE each ParcelFileDescriptor
        // closes itself once written as a return value.
        dest.writeParcelable(this.error, flags);
        dest.writeParcelable(this.output, flags);
        dest.writeParcelable(this.input, flags);
    }

    public static final Parcelable.Creator<ProcessInfo> CREATOR = new Parcelable.Creator<ProcessInfo>() {
        @Override
        public ProcessInfo createFromParcel(Parcel source) {
            return new ProcessInfo(source);
        }

        @Override
        public ProcessInfo[] newArray(int size) {
            return new ProcessInfo[size];
        }
    };
}
