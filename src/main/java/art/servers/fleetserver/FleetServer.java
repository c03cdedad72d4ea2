/*
 * Starts the fleet server from one JSON configuration file. It fills the shared configuration and
 * the device model, then starts the listener, a controller for each device the factory can handle,
 * the vehicles controller, each configured DPS source and each Sepura radio. The model and the
 * controllers read Shared.configuration, so it is set before anything else is built. Any exception
 * stops the start at that step and is only printed; parts already started keep running.
 */
package art.servers.fleetserver;

import art.library.interop.serialization.Serialization;
import art.library.model.devices.Device;
import art.servers.controller.ControllerDevice;
import art.servers.fleetserver.configuration.Configuration;
import art.servers.fleetserver.configuration.ConfigurationBusAction;
import art.servers.fleetserver.configuration.ConfigurationDPS;
import art.servers.fleetserver.configuration.ConfigurationRadio;
import art.servers.fleetserver.controller.ControllerDPS;
import art.servers.fleetserver.controller.ControllerRadioSepura;
import art.servers.fleetserver.controller.ControllerVehicles;
import art.servers.fleetserver.controller.FactoryController;
import art.servers.fleetserver.controller.ListenerImplementation;
import art.servers.fleetserver.model.ModelFleetServer;

import com.fasterxml.jackson.databind.DeserializationFeature;

import java.io.File;

/**
 * The start: reads the configuration file (args[0], fleetserver.json by default) and sets every
 * part going.
 */
public class FleetServer {

    public static void main(String[] args) {
        try {
            String file = (args.length > 0) ? args[0] : "fleetserver.json";
            Configuration configuration = Serialization.mapper.readerFor(Configuration.class).with(DeserializationFeature.UNWRAP_ROOT_VALUE).readValue(new File(file));
            Shared.configuration = configuration;
            Shared.model = new ModelFleetServer(configuration.general.devices);
            Shared.traceInformation(Shared.getApplicationName(), "Starting");

            for (ConfigurationBusAction action : configuration.detail.lbus) {
                // Gives each bus action's controller a last command time of 0, so its first
                // command is never held back by the minimum time between actions; the tests show
                // that a controller with no entry here is refused.
                Shared.hlastActionController.put(action.controller, 0L);
            }

            new ListenerImplementation();

            FactoryController factory = new FactoryController();
            for (Device device : Shared.model.getDevices()) {
                ControllerDevice controller = factory.addController(device);
                if (controller != null) {
                    controller.start();
                }
            }

            new ControllerVehicles();

            for (ConfigurationDPS configurationDPS : configuration.detail.ldps) {
                new ControllerDPS(configurationDPS).start();
            }

            for (ConfigurationRadio configurationRadio : configuration.detail.lradio) {
                // Radios of any other type, or with no type, are skipped.
                if ("Sepura".equals(configurationRadio.type)) {
                    new ControllerRadioSepura(configurationRadio).start();
                }
            }
        } catch (Exception exception) {
            Shared.printstack("Fleet server", exception);
        }
    }
}
