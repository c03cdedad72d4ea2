/*
 * Stand-in of a traffic light controller: prints every set operation=sendCommands it gets and
 * answers one DeviceAction. Argument: port.
 */
package standin;

import art.library.interop.InteropParameters;
import art.library.interop.InteropResponse;
import art.library.model.devices.DeviceAction;
import art.library.model.devices.colors.controller.M.M_ControllerCommands;
import art.servers.Shared;
import art.servers.configuration.Configuration;
import art.servers.controller.ListenerImplementation;

public class LightController extends ListenerImplementation {

    @Override
    public InteropResponse invoke(String method, InteropParameters parameters) throws Exception {
        if (method.equals("set") && "sendCommands".equals(parameters.getParameterValue("operation"))) {
            M_ControllerCommands commands = (M_ControllerCommands) parameters.getBodycontent();
            String identifier = parameters.getParameterValue("identifier");
            if (commands.specialDemandSelection != null) {
                Shared.println(identifier, "Selection;Demand=" + commands.specialDemandSelection.number + ";Time=" + commands.specialDemandSelection.time + "s");
            }
            if (commands.specialDemandCancel != null) {
                Shared.println(identifier, "Cancel;Demand=" + commands.specialDemandCancel.number);
            }
            return new InteropResponse(new Object[] {new DeviceAction()});
        }
        return super.invoke(method, parameters);
    }

    public static void main(String[] args) {
        Shared.configuration = new Configuration();
        Shared.configuration.general.port = Integer.parseInt(args[0]);
        new LightController();
    }
}
