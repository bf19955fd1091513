package com.oppo.filemanager.dlna.client;

import org.jupnp.model.meta.Device;

/**
 * A UPnP device as a list entry: shown by its friendly name.
 */
public class DeviceItem {

    private Device mDevice;

    public DeviceItem(Device device) {
        mDevice = device;
    }

    @Override
    public String toString() {
        return mDevice.getDetails().getFriendlyName();
    }
}
