/* Replacement of the framework's traffic light controller commands: the special demands only. */
package art.library.model.devices.colors.controller.M;

import art.library.model.devices.colors.controller.M.commands.M_ControllerCommandsSpecialDemand;

public class M_ControllerCommands {
    public M_ControllerCommandsSpecialDemand specialDemandSelection = null;
    public M_ControllerCommandsSpecialDemand specialDemandCancel = null;
}
