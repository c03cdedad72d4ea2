/*
 * Parameters of one radio link: a name and type, a network address and port, a timeout, and SSI
 * and TSI identifiers. No defaults are set, so absent numbers are 0 and absent strings are null.
 */
package art.servers.fleetserver.configuration;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonRootName;

@JsonRootName("Configuration radio")
public class ConfigurationRadio
{
    /* Name */
    @JsonProperty("Name")
    public String name;

    /* Type */
    @JsonProperty("Type")
    public String type;

    /* Address */
    @JsonProperty("Address")
    public String address;

    /* Port */
    @JsonProperty("Port")
    public int port;

    /* Timeout */
    @JsonProperty("Timeout")
    public int timeout;

    /* SSI */
    @JsonProperty("SSI")
    public String SSI;

    /* TSI */
    @JsonProperty("TSI")
    public String TSI;
}
