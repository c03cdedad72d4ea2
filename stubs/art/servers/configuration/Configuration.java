/* Replacement of the framework's configuration of a server: its "General" section and its messages. */
package art.servers.configuration;

import com.fasterxml.jackson.annotation.JsonProperty;

public class Configuration {
    /* General */
    @JsonProperty("General")
    public ConfigurationGeneral general = new ConfigurationGeneral();

    /**
     * The messages are written in the program's one language; there is no translation table.
     */
    public String getMessage(String text) {
        return text;
    }
}
