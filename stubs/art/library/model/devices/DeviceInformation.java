/* Replacement of the framework's device information: one kind for every device. */
package art.library.model.devices;

public class DeviceInformation {
    public String identifier = null;
    public String ISSI = null;
    /* Seconds */
    public int polling = 0;
    public String serverServiceName = null;
    public String serverAddress = null;
    public int serverPort = 0;
}
