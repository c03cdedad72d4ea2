/*
 * Background thread, started as soon as it is built, that once a second checks whether each
 * vehicle in the shared model has stopped reporting status. A vehicle whose last status update is
 * older than twice its polling period gets the offline alarm and status 7 on a serialized copy.
 * The model then receives both the original and the copy. Failures for one vehicle or a whole pass
 * are swallowed, so the loop runs until interrupted or exit is set.
 */
package art.servers.fleetserver.controller;

import art.library.interop.serialization.Serialization;
import art.library.model.devices.Device;
import art.library.model.devices.vehicle.Vehicle;
import art.library.utils.synchro.Mutex;
import art.servers.controller.Controller;
import art.servers.fleetserver.Shared;

import java.util.Arrays;

public class ControllerVehicles extends Controller {
    private Mutex mutex = new Mutex();
    private String name = null;

    public ControllerVehicles() {
        this.name = "Controller vehicles";
        this.setName(this.name);
        this.start();
    }

    public void run() {

        Shared.traceInformation(name, "Starting");

        while (!this.isInterrupted() && !this.exit) {
            try {
                long timestamp = System.currentTimeMillis();

                Device[] ldevice = Shared.model.getDevices();
                // The typed copy needs every device to be a Vehicle; otherwise it throws and the
                // outer catch skips the whole pass.
                Vehicle[] lvehicle = Arrays.copyOf(ldevice, ldevice.length, Vehicle[].class);

                for (Vehicle vehicle : lvehicle) {
                    try {
                        // Alarm and status are changed on the clone, so the model still holds the
                        // unchanged instance when updateDevice receives both.
                        Vehicle vehicleclone  = (Vehicle) Serialization.clone(vehicle);

                        // No status update within twice the polling period: raise the offline alarm
                        if (timestamp - vehicleclone.getLastTimestampStatusUpdate() > (vehicleclone.getDeviceInformation().polling * 2) * 1000) {
                            // Skipping vehicles already at status 7 stops the same update from
                            // repeating every second.
                            if (vehicleclone.getStatus() != 7) {
                                vehicleclone.setAlarm("alarm_offline", true, timestamp);
                                vehicleclone.getDeviceStatus().status = 7;
                                Shared.model.updateDevice(vehicle, vehicleclone);
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            } catch (Exception e) {
            }

            try {
                this.sleep(1000);
            } catch (InterruptedException e) {
                // Restores the interrupt flag so the loop condition ends the thread.
                this.interrupt();
            } catch (Exception e) {
            }
        }

        Shared.traceInformation(name, "Finishing");
    }


}
