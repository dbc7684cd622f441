// Stand-in for the OpenVPN engine's service, which no registry here serves. The tunnel itself is a
// device-level host and is not rebuilt: the stand-in only keeps which server it is connected to.
package de.blinkt.openvpn.core;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

public class OpenVPNService extends Service {

    /** The address of the server the stand-in is connected to; null when disconnected. */
    public static String connectedServer;

    public final Management management = new Management();

    public static void connect(Context context, String serverIp) {
        connectedServer = serverIp;
        ProfileManager.connectedProfile = serverIp;
        context.startService(new Intent(context, OpenVPNService.class));
    }

    public class Management {
        public boolean stopVPN(boolean replaceConnection) {
            connectedServer = null;
            stopSelf();
            return true;
        }
    }

    public class LocalBinder extends Binder {
        public OpenVPNService getService() {
            return OpenVPNService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder();
    }
}
