/*
 * Stand-in of a DPS positioning source over HTTPS, its key from -Djavax.net.ssl.keyStore: checks
 * Basic authentication and answers /get?operation=getPositions with the positions of a file, each
 * stamped with the time it is served. Arguments: port, file, user, password.
 */
package standin;

import art.library.interop.serialization.Serialization;
import art.library.model.devices.dps.types.DPSPosition;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import javax.net.ssl.SSLContext;

public class DPSHttps {

    public static DPSPosition[] positions(String file) throws Exception {
        DPSPosition[] lposition = Serialization.mapper.readValue(new File(file), DPSPosition[].class);
        for (DPSPosition position : lposition) {
            position.timestamp = System.currentTimeMillis();
        }
        return lposition;
    }

    public static void main(String[] args) throws Exception {
        String authorization = "Basic " + Base64.getEncoder().encodeToString((args[2] + ":" + args[3]).getBytes(StandardCharsets.UTF_8));
        HttpsServer server = HttpsServer.create(new InetSocketAddress(Integer.parseInt(args[0])), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        server.createContext("/get", exchange -> {
            byte[] answer = new byte[0];
            int code = 401;
            try {
                if (authorization.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                    code = 404;
                    if ("operation=getPositions".equals(exchange.getRequestURI().getQuery())) {
                        answer = Serialization.mapper.writeValueAsBytes(positions(args[1]));
                        code = 200;
                    }
                }
            } catch (Exception exception) {
                code = 500;
            }
            exchange.sendResponseHeaders(code, (answer.length > 0) ? answer.length : -1);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
    }
}
