/*
 * Stand-in for the UPnP library's Android service (Cling's AndroidUpnpServiceImpl, not served for jupnp):
 * an Android Service that runs jupnp's UPnP stack (its default transport) on the Wi-Fi network, bound to
 * the address the WifiManager reports for this device, and hands its registry to clients that bind it.
 */
package org.jupnp.android;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.IBinder;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.UnknownHostException;
import java.util.Collections;

import org.jupnp.DefaultUpnpServiceConfiguration;
import org.jupnp.UpnpService;
import org.jupnp.UpnpServiceImpl;
import org.jupnp.registry.Registry;
import org.jupnp.transport.impl.NetworkAddressFactoryImpl;
import org.jupnp.transport.spi.NetworkAddressFactory;

public class AndroidUpnpServiceImpl extends Service {

    protected UpnpService upnpService;
    protected Binder binder = new LocalBinder();

    @Override
    public void onCreate() {
        super.onCreate();
        final InetAddress wifiAddress = getWifiAddress(this);
        upnpService = new UpnpServiceImpl(new DefaultUpnpServiceConfiguration() {
            @Override
            protected NetworkAddressFactory createNetworkAddressFactory(int streamListenPort,
                    int multicastResponsePort) {
                return new NetworkAddressFactoryImpl(streamListenPort, multicastResponsePort) {
                    @Override
                    protected boolean isUsableNetworkInterface(NetworkInterface iface) {
                        return Collections.list(iface.getInetAddresses()).contains(wifiAddress);
                    }

                    @Override
                    protected boolean isUsableAddress(NetworkInterface iface, InetAddress address) {
                        return address.equals(wifiAddress);
                    }
                };
            }
        });
        upnpService.startup();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        upnpService.shutdown();
        super.onDestroy();
    }

    /** The device's Wi-Fi address (WifiInfo keeps it as an int in network order, low byte first). */
    static InetAddress getWifiAddress(Context context) {
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        int ip = wifi.getConnectionInfo().getIpAddress();
        try {
            return InetAddress.getByAddress(new byte[] {
                    (byte) ip, (byte) (ip >> 8), (byte) (ip >> 16), (byte) (ip >> 24) });
        } catch (UnknownHostException e) {
            return null;
        }
    }

    protected class LocalBinder extends Binder implements AndroidUpnpService {

        public UpnpService get() {
            return upnpService;
        }

        public Registry getRegistry() {
            return upnpService.getRegistry();
        }
    }
}
