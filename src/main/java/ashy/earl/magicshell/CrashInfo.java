/*
 * Carries one crash record across processes: a file descriptor for the crash file, whether its
 * content is gzip-compressed, and the crash time. Parcelling writes the descriptor, a gzip byte
 * and the time in that order, and the Parcel constructor must read them back in the same order.
 * Callers read the content through getInputStream or readAsString. close releases the descriptor,
 * after which both readers return null.
 */
package ashy.earl.magicshell;

import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

/**
 * Crash info.
 */
public class CrashInfo implements Parcelable, Closeable {

    public final long crashTime;

    private ParcelFileDescriptor mCrashFile;
    public final boolean gziped;

    public CrashInfo(ParcelFileDescriptor fd, boolean gziped, long time) {
        mCrashFile = fd;
        this.gziped = gziped;
        crashTime = time;
    }

    @Override
    public String toString() {
        return "CrashInfo{" +
                "mCrashFile=" + mCrashFile +
                ", gziped=" + gziped +
                ", crashTime=" + crashTime +
                '}';
    }

    /**
     * The returned stream closes the descriptor when the stream itself is closed; gzip content is
     * decompressed as it is read.
     */
    public InputStream getInputStream() throws IOException {
        if (mCrashFile == null) return null;

        InputStream is = new ParcelFileDescriptor.AutoCloseInputStream(mCrashFile);
        if (gziped) {
            is = new GZIPInputStream(is);
        }
        return is;
    }

    /**
     * Copies the stream in 8 KiB chunks and decodes the bytes with the platform default charset.
     * The stream is closed in every case. Returns null when the info is closed or when a read
     * fails.
     */
    public String readAsString() throws IOException {
        InputStream is = getInputStream();
        if (is == null) return null;

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int read;
        byte[] bytes = new byte[8192];
        try {
            while ((read = is.read(bytes)) != -1) {
                baos.write(bytes, 0, read);
            }
            return new String(baos.toByteArray());
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuitly(is);
        }
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here defines the wire layout that the Parcel constructor reads back.
        dest.writeParcelable(this.mCrashFile, flags);
        dest.writeByte(this.gziped ? (byte) 1 : (byte) 0);
        dest.writeLong(this.crashTime);
    }

    protected CrashInfo(Parcel in) {
        this.mCrashFile = in.readParcelable(ParcelFileDescriptor.class.getClassLoader());
        this.gziped = in.readByte() != 0;
        this.crashTime = in.readLong();
    }

    public static final Parcelable.Creator<CrashInfo> CREATOR = new Parcelable.Creator<CrashInfo>() {
        @Override
        public CrashInfo createFromParcel(Parcel source) {
            return new CrashInfo(source);
        }

        @Override
        public CrashInfo[] newArray(int size) {
            return new CrashInfo[size];
        }
    };

    @Override
    public void close() throws IOException {
        // Clearing the field makes later getInputStream and readAsString calls return null.
        closeQuitly(mCrashFile);
        mCrashFile = null;
    }

    private static void closeQuitly(Closeable closeable) {
        if (closeable == null) return;
        try {
            closeable.close();
        } catch (IOException ignore) {
            // empty
        }
    }
}
