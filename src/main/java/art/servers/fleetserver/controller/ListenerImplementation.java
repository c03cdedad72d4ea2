/*
 * Fleet-server listener that only inherits the base listener's behaviour.
 */
package art.servers.fleetserver.controller;

public class ListenerImplementation extends art.servers.controller.ListenerImplementation {
}
