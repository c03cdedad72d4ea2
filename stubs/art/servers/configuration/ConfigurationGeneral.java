/* Replacement of the framework's general configuration of a server. */
package art.servers.configuration;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ConfigurationGeneral {
    /* Name */
    @JsonProperty("Name")
    public String name = null;

    /* Language */
    @JsonProperty("Language")
    public String language = null;

    /* Port */
    @JsonProperty("Port")
    public int port = 0;

    /* Devices */
    @JsonProperty("Devices")
    public String devices = null;
}
