/*
 * Fleet-server controller factory whose addController returns null for every device.
 */
package art.servers.fleetserver.controller;

import art.library.model.devices.Device;
import art.servers.controller.ControllerDevice;

public class FactoryController extends art.servers.controller.FactoryController{
    @Override
    public ControllerDevice addController(Device device) {
        return null;
    }
}
