/* Replacement of the framework's vehicle device. */
package art.library.model.devices.vehicle;

import art.library.model.devices.Device;

public class Vehicle extends Device {
    public VehicleRealtime realtime = null;

    public VehicleRealtime getDeviceRealtime() {
        return this.realtime;
    }
}
