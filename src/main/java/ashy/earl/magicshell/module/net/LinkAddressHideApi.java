package ashy.earl.magicshell.module.net;

import android.net.LinkAddress;

import java.net.InetAddress;

/**
 * Reaches LinkAddress's hidden (InetAddress, prefix length) constructor.
 */
public class LinkAddressHideApi {

    public static LinkAddress newInstance(InetAddress address, int prefixLength) {
        return new LinkAddress(address, prefixLength);
    }
}
