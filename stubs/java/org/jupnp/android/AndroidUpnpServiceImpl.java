/*
 * Stand-in for the UPnP library's Android service (Cling's AndroidUpnpServiceImpl, not served for jupnp):
 * an Android Service that runs jupnp's UPnP stack (its Jetty 9 / servlet transport) on the Wi-Fi network,
 * bound to the address the WifiManager reports for this device, and hands its registry to clients that bind it.
 */
package org.jupnp.android;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.IBinder;

import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.concurrent.ExecutorService;

import javax.servlet.Servlet;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

import org.jupnp.DefaultUpnpServiceConfiguration;
import org.jupnp.UpnpService;
import org.jupnp.UpnpServiceImpl;
import org.jupnp.registry.Registry;
import org.jupnp.transport.impl.NetworkAddressFactoryImpl;
import org.jupnp.transport.impl.ServletStreamServerConfigurationImpl;
import org.jupnp.transport.impl.ServletStreamServerImpl;
import org.jupnp.transport.impl.jetty.JettyStreamClientImpl;
import org.jupnp.transport.impl.jetty.StreamClientConfigurationImpl;
import org.jupnp.transport.spi.NetworkAddressFactory;
import org.jupnp.transport.spi.ServletContainerAdapter;
import org.jupnp.transport.spi.StreamClient;
import org.jupnp.transport.spi.StreamServer;

public class AndroidUpnpServiceImpl extends Service {

    protected UpnpService upnpService;
    protected Binder binder = new LocalBinder();

    @Override
    public void onCreate() {
        super.onCreate();
        // The address is read once, at creation, and never again; Cling's service instead follows
        // network changes through its router and rebinds when connectivity changes.
        final InetAddress wifiAddress = getWifiAddress(this);
        upnpService = new UpnpServiceImpl(new DefaultUpnpServiceConfiguration(false) {
            @Override
            public StreamClient createStreamClient() {
                // the default configuration gives its stream client no settings: give the defaults
                return new JettyStreamClientImpl(new StreamClientConfigurationImpl(getSyncProtocolExecutorService()));
            }

            @Override
            public StreamServer createStreamServer(NetworkAddressFactory networkAddressFactory) {
                return new ServletStreamServerImpl(new ServletStreamServerConfigurationImpl(
                        new JettyServletContainer(), networkAddressFactory.getStreamListenPort()));
            }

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

    /** A Jetty server for jupnp's servlet: jupnp's own Jetty container of this version opens no connector. */
    protected static class JettyServletContainer implements ServletContainerAdapter {

        protected final Server server = new Server();

        public void setExecutorService(ExecutorService executorService) {
        }

        public int addConnector(String host, int port) throws IOException {
            ServerConnector connector = new ServerConnector(server);
            connector.setHost(host);
            connector.setPort(port);
            connector.open();
            server.addConnector(connector);
            return connector.getLocalPort();
        }

        public void registerServlet(String contextPath, Servlet servlet) {
            ServletContextHandler context = new ServletContextHandler(ServletContextHandler.NO_SESSIONS);
            context.setContextPath(contextPath.isEmpty() ? "/" : contextPath);
            ServletHolder holder = new ServletHolder(servlet);
            holder.setAsyncSupported(true);
            context.addServlet(holder, "/*");
            server.setHandler(context);
        }

        public void startIfNotRunning() {
            try {
                if (!server.isStarted() && !server.isStarting()) {
                    server.start();
                }
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        public void stopIfRunning() {
            try {
                if (!server.isStopped() && !server.isStopping()) {
                    server.stop();
                }
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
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
