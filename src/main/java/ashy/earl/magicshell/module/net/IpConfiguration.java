/*
 * Holds an address-assignment mode, a proxy mode, an optional StaticIpConfiguration and an
 * optional ProxyInfo, and carries them across a Parcel. writeToParcel and the Parcel constructor
 * handle the four fields in the same fixed order: the two enums as their names, then the two
 * nested parcelables. The no-argument constructor gives UNASSIGNED with no proxy and null for both
 * objects, and the setters change the mode and static configuration in place.
 */
package ashy.earl.magicshell.module.net;

import android.net.ProxyInfo;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * How an interface gets its address (the hidden android.net.IpConfiguration's shape): DHCP or a
 * static configuration, plus the proxy settings.
 */
public class IpConfiguration implements Parcelable {

    public enum IpAssignment {
        STATIC,
        DHCP,
        UNASSIGNED
    }

    public enum ProxySettings {
        NONE
    }

    public IpAssignment ipAssignment;
    public ProxySettings proxySettings;
    public StaticIpConfiguration staticIpConfiguration;
    public ProxyInfo httpProxy;

    public IpConfiguration() {
        // This default writes cleanly, because both enum fields are non-null and writeParcelable
        // accepts the two null objects.
        this(IpAssignment.UNASSIGNED, ProxySettings.NONE, null, null);
    }

    public IpConfiguration(IpAssignment ipAssignment, ProxySettings proxySettings,
            StaticIpConfiguration staticIpConfiguration, ProxyInfo httpProxy) {
        this.ipAssignment = ipAssignment;
        this.proxySettings = proxySettings;
        this.staticIpConfiguration = staticIpConfiguration;
        this.httpProxy = httpProxy;
    }

    public IpAssignment getIpAssignment() {
        return ipAssignment;
    }

    public void setIpAssignment(IpAssignment ipAssignment) {
        this.ipAssignment = ipAssignment;
    }

    public StaticIpConfiguration getStaticIpConfiguration() {
        return staticIpConfiguration;
    }

    public void setStaticIpConfiguration(StaticIpConfiguration staticIpConfiguration) {
        this.staticIpConfiguration = staticIpConfiguration;
    }

    @Override
    public String toString() {
        return "IpConfiguration{" + ipAssignment + ", " + proxySettings + ", "
                + staticIpConfiguration + ", " + httpProxy + '}';
    }

    protected IpConfiguration(Parcel in) {
        // Enums travel by name. The read order must match writeToParcel.
        this.ipAssignment = IpAssignment.valueOf(in.readString());
        // valueOf throws IllegalArgumentException for a name this enum lacks, so both sides must
        // share the same constants; NONE is currently the only proxy mode.
        this.proxySettings = ProxySettings.valueOf(in.readString());
        // Parcel writes a null marker for a null parcelable, and readParcelable turns it back into
        // null, so a DHCP configuration without static data round-trips.
        this.staticIpConfiguration = in.readParcelable(StaticIpConfiguration.class.getClassLoader());
        this.httpProxy = in.readParcelable(ProxyInfo.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Both enum fields must be non-null before writing, since name() is called on them
        // directly.
        dest.writeString(this.ipAssignment.name());
        dest.writeString(this.proxySettings.name());
        dest.writeParcelable(this.staticIpConfiguration, flags);
        dest.writeParcelable(this.httpProxy, flags);
    }

    public static final Parcelable.Creator<IpConfiguration> CREATOR = new Parcelable.Creator<IpConfiguration>() {
        @Override
        public IpConfiguration createFromParcel(Parcel source) {
            return new IpConfiguration(source);
        }

        @Override
        public IpConfiguration[] newArray(int size) {
            return new IpConfiguration[size];
        }
    };
}
