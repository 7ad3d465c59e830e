/*
 * Describes a paired device by name, guid, connection flag and key, as an immutable value that
 * crosses process boundaries as a SafeParcel block with field ids 1 to 4. The parcel constructor
 * reads these ids in whatever order they appear and skips others. equals and hashCode compare all
 * four fields, while toString leaves the key out.
 */
package ashy.earl.magicshell.module;

import android.os.Parcel;
import android.os.Parcelable;

import ashy.earl.common.safeparcel.SafeParcelReader;
import ashy.earl.common.safeparcel.SafeParcelWriter;
import ashy.earl.common.safeparcel.SafeParcelable;

import java.util.Objects;

public class PairDevice implements SafeParcelable {

    public final String  name;
    public final String  guid;
    public final boolean connected;
    public final String  key;

    public PairDevice (
            String name,
            String guid,
            boolean connected,
            String key
    ) {
        this.name = name;
        this.guid = guid;
        this.connected = connected;
        this.key = key;
    }


    @Override
    public void writeToParcel ( Parcel dest, int flags ) {
        final int start = SafeParcelWriter.writeStart ( dest );
        SafeParcelWriter.writeString ( dest, 1, name );
        SafeParcelWriter.writeString ( dest, 2, guid );
        SafeParcelWriter.writeBoolean ( dest, 3, connected );
        SafeParcelWriter.writeString ( dest, 4, key );
        SafeParcelWriter.writeEnd ( dest, start );
    }

    @Override
    public int describeContents () {
        return 0;
    }

    /**
     * Fields missing from the block end up null or false, because the locals start with those
     * values and are copied to the final fields only after the loop.
     */
    public PairDevice ( Parcel in ) {
        final int start = SafeParcelReader.readStart ( in );
        String n = null;
        String g = null;
        boolean c = false;
        String k = null;
        while ( in.dataPosition () < start ) {
            // size holds the whole header int, and type holds the field id that halfOf extracts
            // from it.
            final int size = SafeParcelReader.readSingleInt ( in );
            final int type = SafeParcelReader.halfOf ( size );
            switch ( type ) {
                case 0x1:
                    n = SafeParcelReader.readString ( in, size );
                    break;
                case 0x2:
                    g = SafeParcelReader.readString ( in, size );
                    break;
                case 0x3:
                    c = SafeParcelReader.readBoolean ( in, size );
                    break;
                case 0x4:
                    k = SafeParcelReader.readString ( in, size );
                    break;
                default:
                    SafeParcelReader.skip ( in, size );
            }
        }
        // Ending anywhere but the recorded block end means the data was malformed, so reading
        // fails with ReadException.
        if ( in.dataPosition () != start ) {
            throw new SafeParcelReader.ReadException ( start, in );
        }
        this.name = n;
        this.guid = g;
        this.connected = c;
        this.key = k;
    }

    public static final Parcelable.Creator <PairDevice> CREATOR = new Parcelable.Creator < PairDevice > () {

        @Override
        public PairDevice createFromParcel ( Parcel in ) {
            return new PairDevice ( in );
        }

        @Override
        public PairDevice[] newArray ( int size ) {
            return new PairDevice[size];
        }
    };

    /**
     * The key is left out of this text, though equals still compares it.
     */
    @Override
    public String toString () {
        return "PairDevice{"
                + "name='" + name + '\''
                + ", guid='" + guid + '\''
                + ", connected=" + connected
                + '}';
    }

    /**
     * Two devices are equal only when all four fields match, key included. Nulls are compared
     * through Objects.equals.
     */
    @Override
    public boolean equals ( Object o ) {
        if ( this == o ) {
            return true;
        }
        if ( o == null || getClass () != o.getClass () ) {
            return false;
        }
        PairDevice that = (PairDevice) o;
        return connected == that.connected
                && Objects.equals ( name, that.name )
                && Objects.equals ( guid, that.guid )
                && Objects.equals ( key, that.key );
    }

    @Override
    public int hashCode () {
        return Objects.hash ( name, guid, connected, key );
    }
}
