// Stand-in for the OpenVPN engine's profile store, which no registry here serves: it only
// remembers which profile is connected.
package de.blinkt.openvpn.core;

import android.content.Context;

public class ProfileManager {

    /** The connected profile (its server's address); null when disconnected. */
    public static String connectedProfile;

    public static void setConntectedVpnProfileDisconnected(Context context) {
        connectedProfile = null;
    }
}
