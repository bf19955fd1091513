/*
 * Stand-in for the UPnP library's Android service interface (Cling's AndroidUpnpService, not served for
 * jupnp): what a client gets when it binds AndroidUpnpServiceImpl.
 */
package org.jupnp.android;

import org.jupnp.UpnpService;
import org.jupnp.registry.Registry;

public interface AndroidUpnpService {

    UpnpService get();

    Registry getRegistry();
}
