/* Replacement of the framework's special demand command. */
package art.library.model.devices.colors.controller.M.commands;

public class M_ControllerCommandsSpecialDemand {
    public int number = 0;
    /* Seconds */
    public int time = 0;
}
