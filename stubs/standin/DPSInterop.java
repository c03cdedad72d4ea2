/*
 * Stand-in of another server that serves DPS positions over interop: answers get service=dps
 * operation=getPositions with the positions of a file, stamped as DPSHttps does. Arguments: port,
 * file.
 */
package standin;

import art.library.interop.InteropParameters;
import art.library.interop.InteropResponse;
import art.servers.Shared;
import art.servers.configuration.Configuration;
import art.servers.controller.ListenerImplementation;

public class DPSInterop extends ListenerImplementation {
    private String file = null;

    public DPSInterop(String file) {
        this.file = file;
    }

    @Override
    public InteropResponse invoke(String method, InteropParameters parameters) throws Exception {
        if (method.equals("get") && "dps".equals(parameters.getParameterValue("service")) && "getPositions".equals(parameters.getParameterValue("operation"))) {
            return new InteropResponse(DPSHttps.positions(this.file));
        }
        return super.invoke(method, parameters);
    }

    public static void main(String[] args) {
        Shared.configuration = new Configuration();
        Shared.configuration.general.port = Integer.parseInt(args[0]);
        new DPSInterop(args[1]);
    }
}
