/*
 * Replacement of the framework's device: its information, its status and the times of its last
 * updates. Typed by class name in JSON, so a subclass comes back as itself.
 */
package art.library.model.devices;

import art.library.interop.InteropParameters;
import art.library.interop.InteropResponse;
import art.library.interop.serialization.Serialization;

import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.text.SimpleDateFormat;
import java.util.Date;

@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS)
public class Device {
    public DeviceInformation information = new DeviceInformation();
    public DeviceStatus status = new DeviceStatus();
    public long lastTimestampUpdate = 0;
    public long lastTimestampStatusUpdate = 0;

    public String getIdentifier() {
        return this.information.identifier;
    }

    public DeviceInformation getDeviceInformation() {
        return this.information;
    }

    public DeviceStatus getDeviceStatus() {
        return this.status;
    }

    public int getStatus() {
        return this.status.status;
    }

    public void setAlarm(String name, boolean active, long timestamp) {
        if (active) {
            this.status.alarms.put(name, timestamp);
        } else {
            this.status.alarms.remove(name);
        }
    }

    public long getLastTimestampUpdate() {
        return this.lastTimestampUpdate;
    }

    public long getLastTimestampStatusUpdate() {
        return this.lastTimestampStatusUpdate;
    }

    public static String getDate(long timestamp) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date(timestamp));
    }

    public InteropResponse invoke(String method, InteropParameters parameters) throws Exception {
        return Serialization.invoke(method, parameters, this.information.serverAddress, this.information.serverPort, 15000);
    }
}
