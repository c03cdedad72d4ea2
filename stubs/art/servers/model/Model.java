/*
 * Replacement of the framework's model of a server: the devices of its devices file,
 * {"Devices": [own devices], "External devices": [devices of other servers]}. Thread-safe.
 */
package art.servers.model;

import art.library.interop.serialization.Serialization;
import art.library.model.devices.Device;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.File;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

public class Model {
    /* Devices */
    @JsonProperty("Devices")
    private List<Device> ldevice = new ArrayList<>();

    /* External devices */
    @JsonProperty("External devices")
    private List<Device> ldeviceExternal = new ArrayList<>();

    public Model(String file) throws Exception {
        Serialization.mapper.readerForUpdating(this).readValue(new File(file));
    }

    public synchronized Device[] getDevices() {
        return this.ldevice.toArray(new Device[0]);
    }

    public synchronized Device getDevice(String identifier) {
        return find(this.ldevice, identifier);
    }

    public synchronized Device[] getDevicesExternal(String className) throws Exception {
        Class<?> type = Class.forName(className);
        List<Device> result = new ArrayList<>();
        for (Device device : this.ldeviceExternal) {
            if (type.isInstance(device)) {
                result.add(device);
            }
        }
        return result.toArray((Device[]) Array.newInstance(type, 0));
    }

    public synchronized Device getDeviceExternal(String identifier) {
        return find(this.ldeviceExternal, identifier);
    }

    /**
     * Puts updated in device's place and stamps both its times with now. A device that another
     * update has already replaced keeps that update.
     */
    public synchronized void updateDevice(Device device, Device updated) {
        updated.lastTimestampUpdate = System.currentTimeMillis();
        updated.lastTimestampStatusUpdate = updated.lastTimestampUpdate;
        int index = this.ldevice.indexOf(device);
        if (index >= 0) {
            this.ldevice.set(index, updated);
        }
    }

    private static Device find(List<Device> ldevice, String identifier) {
        for (Device device : ldevice) {
            if (device.getIdentifier().equals(identifier)) {
                return device;
            }
        }
        return null;
    }
}
