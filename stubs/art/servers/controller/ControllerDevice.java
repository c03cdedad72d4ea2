/* Replacement of the framework's controller of one device. */
package art.servers.controller;

public abstract class ControllerDevice extends Controller {
}
