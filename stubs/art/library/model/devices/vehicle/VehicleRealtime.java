/* Replacement of the framework's vehicle realtime data. */
package art.library.model.devices.vehicle;

public class VehicleRealtime {
    public String identifier = null;
    public VehiclePosition position = null;
    public long lastTimestampUpdate = 0;

    public void setLastTimestampUpdate(long lastTimestampUpdate) {
        this.lastTimestampUpdate = lastTimestampUpdate;
    }
}
