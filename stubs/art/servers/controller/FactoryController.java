/* Replacement of the framework's factory of the devices' controllers. */
package art.servers.controller;

import art.library.model.devices.Device;

public abstract class FactoryController {
    public abstract ControllerDevice addController(Device device);
}
