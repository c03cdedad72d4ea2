/*
 * Settings for one DPS service: a name and service, an HTTPS URL and service, credentials, and
 * polling and timeout values. The polling and timeout values default to 5000 and 15000 when absent
 * from the JSON.
 */
package art.servers.fleetserver.configuration;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonRootName;

@JsonRootName("Configuration DPS")
public class ConfigurationDPS
{
    /* Name */
    @JsonProperty("Name")
    public String name = null;

    /* Service */
    @JsonProperty("Service")
    public String service = null;

    /* HTTPS URL */
    @JsonProperty("HTTPS URL")
    public String httpsURL = null;

    /* HTTPS service */
    @JsonProperty("HTTPS service")
    public String httpsService = null;

    /* User */
    @JsonProperty("User")
    public String user = null;

    /* password */
    @JsonProperty("password")
    public String password = null;

    /* Polling */
    @JsonProperty("Polling")
    public int polling = 5000;

    /* Timeout */
    @JsonProperty("Timeout")
    public int timeout = 15000;

}
