/* Replacement of the framework's bus priority status: the decision taken on a vehicle's position. */
package art.library.model.devices.vehicle.status;

public class VehicleStatusBusPriority {
    public int demand = 0;
    public int direction = 0;
    /* 1 selection, 2 cancel */
    public int operation = 0;
    public int speed = 0;
    public float k = 0;
    public double latitude = 0;
    public double longitude = 0;
    public String lightcontroller = null;
    /* Seconds */
    public int greenTime = 0;
    /* ms */
    public long timestamp = 0;
}
