package art.servers.fleetserver.model;

import art.library.interop.serialization.Serialization;
import art.library.model.devices.vehicle.Vehicle;
import art.library.model.devices.vehicle.VehiclePosition;
import art.library.model.devices.vehicle.status.VehicleStatusBusPriority;
import art.servers.fleetserver.Shared;
import art.servers.fleetserver.configuration.Configuration;
import art.servers.model.Model;

/**
 * The model of the fleet server's vehicles.
 */
public class ModelFleetServer extends Model {

    public ModelFleetServer(String file) throws Exception {
        super(file);
    }

    /**
     * Stores a clone of the vehicle with this position, status 1 and the offline alarm cleared. A
     * bus priority replaces the vehicle's; null keeps the one it has until it is older than "Time
     * to remove bus priority" (s), then removes it.
     */
    public synchronized void updateDevice(Vehicle vehicle, VehiclePosition position, VehicleStatusBusPriority busPriority) {
        try {
            long timestamp = System.currentTimeMillis();
            Vehicle vehicleclone = (Vehicle) Serialization.clone(vehicle);
            vehicleclone.getDeviceStatus().position = position;
            vehicleclone.getDeviceStatus().status = 1;
            vehicleclone.setAlarm("alarm_offline", false, timestamp);

            if (busPriority != null) {
                vehicleclone.getDeviceStatus().busPriority = busPriority;
            } else if (vehicleclone.getDeviceStatus().busPriority != null) {
                Configuration configuration = (Configuration) Shared.configuration;
                if (timestamp - vehicleclone.getDeviceStatus().busPriority.timestamp > configuration.detail.timeToRemoveBusPriority * 1000) {
                    vehicleclone.getDeviceStatus().busPriority = null;
                }
            }

            // A new position replaces whatever is stored for the vehicle, even if the offline check
            // replaced it since the caller read it
            this.updateDevice(this.getDevice(vehicle.getIdentifier()), vehicleclone);
        } catch (Exception exception) {
            Shared.printstack("Model fleet server", exception);
        }
    }
}
