/* Replacement of the framework's application device: another server, reached through its information. */
package art.library.model.devices.application;

import art.library.model.devices.Device;

public class Application extends Device {
}
