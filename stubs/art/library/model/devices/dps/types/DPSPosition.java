/* Replacement of the framework's DPS position, as a DPS source reports it. */
package art.library.model.devices.dps.types;

public class DPSPosition {
    /* ISSI */
    public String vehicle = null;
    public boolean validGPSReading = false;
    public double trackAngle = 0;
    public double latitude = 0;
    public double longitude = 0;
    /* km/h */
    public double speed = 0;
    /* ms */
    public long timestamp = 0;
}
