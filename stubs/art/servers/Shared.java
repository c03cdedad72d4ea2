/* Replacement of the framework's shared state of a server: its configuration, its model and its log. */
package art.servers;

import art.library.model.devices.Device;
import art.servers.configuration.Configuration;
import art.servers.model.Model;

public class Shared {
    public static Configuration configuration = null;
    public static Model model = null;

    public static void println(String name, String message) {
        System.out.println(Device.getDate(System.currentTimeMillis()) + " " + name + ": " + message);
    }

    public static void traceInformation(String name, String message) {
        println(name, message);
    }

    public static void printstack(String name, Exception exception) {
        println(name, exception.toString());
        exception.printStackTrace(System.out);
    }

    public static String getApplicationName() {
        return configuration.general.name;
    }
}
