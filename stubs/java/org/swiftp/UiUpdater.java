/*
 * Stand-in for the swiftp FTP server's UI updater (org.swiftp, not served): screens register a Handler,
 * and the server asks them all to refresh (message 0) when its state changes.
 */
package org.swiftp;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

public class UiUpdater {

    protected static final List<Handler> clients = new ArrayList<Handler>();

    public static void registerClient(Handler client) {
        synchronized (clients) {
            if (!clients.contains(client)) {
                clients.add(client);
            }
        }
    }

    public static void unregisterClient(Handler client) {
        synchronized (clients) {
            clients.remove(client);
        }
    }

    public static void updateClients() {
        synchronized (clients) {
            for (Handler client : clients) {
                client.sendEmptyMessage(0);
            }
        }
    }
}
