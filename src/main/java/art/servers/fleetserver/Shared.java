package art.servers.fleetserver;

import art.servers.fleetserver.model.ModelFleetServer;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The fleet server's shared state, beside the framework's configuration and model.
 */
public class Shared extends art.servers.Shared {
    public static boolean logBus = true;

    /* Controller identifier to the time of its last command, in ms */
    public static ConcurrentHashMap<String, Long> hlastActionController = new ConcurrentHashMap<>();

    public static ModelFleetServer getModel() {
        return (ModelFleetServer) model;
    }
}
