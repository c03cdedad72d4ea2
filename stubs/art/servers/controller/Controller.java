/* Replacement of the framework's controller: a thread that runs until exit is set. */
package art.servers.controller;

public class Controller extends Thread {
    protected boolean exit = false;
}
