/*
 * Describes a circular area around a centre point together with an accepted heading range.
 * correctAngle decides whether a vehicle's direction lies inside the range from angle1 to angle2,
 * which may wrap past zero; the caller checks the radius itself.
 */
package art.servers.fleetserver.configuration;

import art.library.model.devices.vehicle.VehiclePosition;
import art.servers.Shared;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonRootName;

@JsonRootName("Configuration bus action area")
public class ConfigurationBusActionArea
{
    /* Latitude */
    @JsonProperty("Latitude")
    public double latitude = 0.0;

    /* Longitude */
    @JsonProperty("Longitude")
    public double longitude = 0.0;

    /* Radius */
    @JsonProperty("Radius")
    public int radius = 0;

    /* Angle 1 */
    @JsonProperty("Angle 1")
    public double angle1 = 0.0;

    /* Angle 2 */
    @JsonProperty("Angle 2")
    public double angle2 = 0.0;


    
    public boolean correctAngle(VehiclePosition position)
    {
        try{
            // Wrapped example: with angle1 350 and angle2 10, a direction of 5 is accepted and 180
            // is rejected, and both boundary values are accepted.
            if(angle2 < angle1)
            {
                // Range wraps around: accepted unless strictly between angle2 and angle1
                if((position.direction > angle2) && (position.direction < angle1))
                    return false;

                return true;
            }
            else
            {
                // Plain range with both ends inclusive: with angle1 90 and angle2 180, any
                // direction from 90 to 180 passes.
                if(!(position.direction < angle1) && !(position.direction > angle2))
                    return true;

                return false;
            }
        }
        catch(Exception exception)
        {
            Shared.printstack("ConfigurationBusActionArea", exception);
            return false;
        }
    }
}
