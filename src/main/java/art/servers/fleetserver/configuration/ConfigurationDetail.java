/*
 * Server-specific section read from the Detail key: lists of radios, DPS services and bus actions,
 * plus two timing values that default to 0. It also inherits the common configuration fields, and
 * each list starts empty, so a missing key gives an empty list.
 */
package art.servers.fleetserver.configuration;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

public class ConfigurationDetail extends art.servers.configuration.Configuration
{
    /* Radios */
    @JsonProperty("Radios")
    public List<ConfigurationRadio> lradio = new ArrayList<>();

    /* DPS */
    @JsonProperty("DPS")
    public List<ConfigurationDPS> ldps = new ArrayList<>();

    /* Bus actions */
    @JsonProperty("Bus actions")
    public List<ConfigurationBusAction> lbus = new ArrayList<>();

    /* Time difference accept check priority bus position */
    @JsonProperty("Time difference accept check priority bus position")
    public long maximumTimeDifferenceCheckBus = 0;

    /* Time to remove bus priority */
    @JsonProperty("Time to remove bus priority")
    public long timeToRemoveBusPriority = 0;
}
