/* Replacement of the framework's device action: the result of a command. */
package art.library.model.devices;

public class DeviceAction {
    public int resultCode = 0;
}
