/* Replacement of the framework's vehicle position. */
package art.library.model.devices.vehicle;

public class VehiclePosition {
    public String ISSI = null;
    public int accuracy = 0;
    public int reason = 0;
    public double direction = 0;
    public double latitude = 0;
    public double longitude = 0;
    /* km/h */
    public float speed = 0;
    public int timeElapsed = 0;
    /* ms */
    public long timestamp = 0;
}
