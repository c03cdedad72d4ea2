/*
 * Root JSON configuration for the fleet server: it inherits the common server settings and adds
 * the server-specific Detail section, which stays null until deserialized.
 */
package art.servers.fleetserver.configuration;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.annotation.JsonRootName;

@JsonRootName("Configuration")
@JsonPropertyOrder({"Detail"})
public class Configuration extends art.servers.configuration.Configuration
{
    /* Configuracion */
    @JsonProperty("Detail")
    public ConfigurationDetail detail = null;
}
