/*
 * Holds a link address, a gateway and a DNS list, and carries them across a Parcel. The
 * LinkAddress goes through Android's own parcelable support. Each InetAddress is written by
 * writeAddress as its raw byte array and rebuilt by readAddress. The DNS list is sent as a count
 * followed by that many addresses, and the reading constructor must consume the fields in exactly
 * the order writeToParcel wrote them.
 */
package ashy.earl.magicshell.module.net;

import android.net.LinkAddress;
import android.os.Parcel;
import android.os.Parcelable;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;

/**
 * A static address, its gateway and DNS servers (the hidden android.net.StaticIpConfiguration's
 * shape).
 */
public class StaticIpConfiguration implements Parcelable {
    public LinkAddress ipAddress;
    public InetAddress gateway;
    /**
     * The list is final and created with the object, so callers add and remove servers in place
     * rather than replacing it.
     */
    public final ArrayList<InetAddress> dnsServers = new ArrayList<InetAddress>();

    public StaticIpConfiguration() {
    }

    @Override
    public String toString() {
        return "StaticIpConfiguration{" + ipAddress + ", gateway " + gateway + ", dns " + dnsServers
                + '}';
    }

    protected StaticIpConfiguration(Parcel in) {
        // The read order must match writeToParcel.
        this.ipAddress = in.readParcelable(LinkAddress.class.getClassLoader());
        this.gateway = readAddress(in);
        // The count comes first; zero adds nothing. A list of two servers is read as 2, then two
        // byte arrays.
        for (int i = in.readInt(); i > 0; i--) {
            this.dnsServers.add(readAddress(in));
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.ipAddress, flags);
        // A null gateway becomes a null byte array, which readAddress returns as null.
        writeAddress(dest, this.gateway);
        dest.writeInt(this.dnsServers.size());
        for (InetAddress dns : this.dnsServers) {
            writeAddress(dest, dns);
        }
    }

    private static void writeAddress(Parcel dest, InetAddress address) {
        // Only the raw 4- or 16-byte address goes over the Parcel; any host name attached to the
        // InetAddress is dropped.
        dest.writeByteArray(address == null ? null : address.getAddress());
    }

    private static InetAddress readAddress(Parcel in) {
        byte[] bytes = in.createByteArray();
        if (bytes == null) return null;
        try {
            // getByAddress accepts 4 bytes (IPv4) or 16 bytes (IPv6); any other length raises
            // UnknownHostException, which ends up as a null entry.
            return InetAddress.getByAddress(bytes);
        } catch (UnknownHostException e) {
            return null;
        }
    }

    public static final Parcelable.Creator<StaticIpConfiguration> CREATOR = new Parcelable.Creator<StaticIpConfiguration>() {
        @Override
        public StaticIpConfiguration createFromParcel(Parcel source) {
            return new StaticIpConfiguration(source);
        }

        @Override
        public StaticIpConfiguration[] newArray(int size) {
            return new StaticIpConfiguration[size];
        }
    };
}
