/*
 * Holds one configured bus action: a controller, a speed band, a cool-down between actions, an
 * activation area, a cancelation area and weekly time windows. isSelectionPosition and
 * isCancelPosition run the same filters on a vehicle position and differ only in which area they
 * test. The filters are the speed band, the time since the controller's last action as read from
 * Shared, the distance to the area centre and the heading. Each method also requires at least one
 * scheduler to be active now. Any exception during a check is logged and counts as no match.
 */
package art.servers.fleetserver.configuration;

import art.library.model.devices.vehicle.VehiclePosition;
import art.library.osm.OSM;
import art.servers.fleetserver.Shared;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonRootName;

import java.util.ArrayList;
import java.util.List;

@JsonRootName("Configuration bus action")
public class ConfigurationBusAction
{
    /* Controller */
    @JsonProperty("Controller")
    public String controller = null;

    /* Demand */
    @JsonProperty("Demand")
    public int demand = -1;

    /* Latitude */
    @JsonProperty("Latitude")
    public double latitude = 0.0;

    /* Longitude */
    @JsonProperty("Longitude")
    public double longitude = 0.0;

    /* K */
    @JsonProperty("K")
    public double K = 0.0;

    /* Minimum time */
    @JsonProperty("Minimum time")
    public int minimumTime = 0;

    /* Maximum time */
    @JsonProperty("Maximum time")
    public int maximumTime = 0;

    /* Minimum speed */
    @JsonProperty("Minimum speed")
    public double minimumSpeed = 0;

    /* Maximum speed */
    @JsonProperty("Maximum speed")
    public double maximumSpeed = 0;

    /* Minimum time between actions */
    @JsonProperty("Minimum time between actions")
    public int minimumTimeBetweenActions = 0;

    /* Activation area */
    @JsonProperty("Activation area")
    public ConfigurationBusActionArea activationArea = null;
    
    /* Cancelation area */
    @JsonProperty("Cancelation area")
    public ConfigurationBusActionArea cancelationArea = null;

    /* Scheduler */
    @JsonProperty("Schedulers")
    public List<ConfigurationBusActionScheduler> lscheduler = new ArrayList<>();



    /**
     * Checks run in order and the first failing one returns false; the speed bounds are inclusive,
     * so a speed equal to minimumSpeed or maximumSpeed passes.
     */
    public boolean isSelectionPosition(VehiclePosition position)
    {
        try{
            if(position.speed < minimumSpeed)
                return false;
            if(position.speed > maximumSpeed)
                return false;

            // The last action time is subtracted from currentTimeMillis, so it is taken as epoch
            // milliseconds.
            long lastAction = Shared.hlastActionController.get(controller);
            // Seconds are converted to milliseconds: with minimumTimeBetweenActions 30 and a last
            // action 10 s ago, 10000 < 30000, so the position is rejected.
            if((System.currentTimeMillis() - lastAction) < (minimumTimeBetweenActions * 1000))
                return false;

            // A distance exactly equal to the radius still passes; a null activationArea throws
            // here and ends in the catch as false.
            double distance = OSM.mercator.getDistance(position.latitude, position.longitude, activationArea.latitude, activationArea.longitude);
            if(distance > activationArea.radius)
                return false;

            if(activationArea.correctAngle(position) == false)
                return false;

            if(existSchedulerActive())
                return true;

            return false;
        }
        catch(Exception exception)
        {
            // Failures such as a null area or a missing scheduler list surface here and are
            // reported as not selected.
            art.servers.Shared.printstack("ConfigurationBusAction", exception);
            return false;
        }
    }

    /**
     * Mirrors isSelectionPosition step by step but tests cancelationArea, so the cool-down and the
     * scheduler windows also block a cancel.
     */
    public boolean isCancelPosition(VehiclePosition position)
    {
        try{
            if(position.speed < minimumSpeed)
                return false;
            if(position.speed > maximumSpeed)
                return false;

            long lastAction = Shared.hlastActionController.get(controller);
            if((System.currentTimeMillis() - lastAction) < (minimumTimeBetweenActions * 1000))
                return false;

            double distance = OSM.mercator.getDistance(position.latitude, position.longitude, cancelationArea.latitude, cancelationArea.longitude);
            if(distance > cancelationArea.radius)
                return false;

            if(cancelationArea.correctAngle(position) == false)
                return false;

            if(existSchedulerActive())
                return true;

            return false;
        }
        catch(Exception exception)
        {
            art.servers.Shared.printstack("ConfigurationBusAction", exception);
            return false;
        }
    }


    /**
     * Returns true as soon as any scheduler contains the current time; an empty list gives false,
     * so a bus action without schedulers never selects or cancels.
     */
    private boolean existSchedulerActive()
    {
        try{
            for(ConfigurationBusActionScheduler action_scheduler:lscheduler)
            {
                if(action_scheduler.active() == true)
                    return true;
            }
            return false;
        }
        catch(Exception exception)
        {
            art.servers.Shared.printstack("ConfigurationBusAction", exception);
            return false;
        }
    }
}
