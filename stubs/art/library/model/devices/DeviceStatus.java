/* Replacement of the framework's device status: one kind for every device. */
package art.library.model.devices;

import art.library.model.devices.vehicle.VehiclePosition;
import art.library.model.devices.vehicle.status.VehicleStatusBusPriority;

import java.util.TreeMap;

public class DeviceStatus {
    public int status = 0;
    /* Active alarms, name to the time they were raised */
    public TreeMap<String, Long> alarms = new TreeMap<>();
    public VehiclePosition position = null;
    public VehicleStatusBusPriority busPriority = null;
}
