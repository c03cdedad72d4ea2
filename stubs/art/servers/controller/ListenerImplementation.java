/*
 * Replacement of the framework's listener: serves interop over HTTP on the configuration's Port.
 * get operation=getDevices answers the model's devices; any other call answers an error.
 */
package art.servers.controller;

import art.library.interop.InteropParameters;
import art.library.interop.InteropResponse;
import art.library.interop.serialization.Serialization;
import art.servers.Shared;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

public class ListenerImplementation {
    public ListenerImplementation() {
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress(Shared.configuration.general.port), 0);
            server.createContext("/", this::handle);
            server.start();
        } catch (Exception exception) {
            Shared.printstack("Listener", exception);
        }
    }

    public InteropResponse invoke(String method, InteropParameters parameters) throws Exception {
        if (method.equals("get") && "getDevices".equals(parameters.getParameterValue("operation"))) {
            return new InteropResponse(Shared.model.getDevices());
        }
        throw new Exception("Not implemented: " + method + " " + parameters.parameters);
    }

    private void handle(HttpExchange exchange) {
        byte[] answer = null;
        int code = 200;
        try {
            InteropParameters parameters = new InteropParameters();
            String query = exchange.getRequestURI().getRawQuery();
            if (query != null) {
                for (String pair : query.split("&")) {
                    String[] nameValue = pair.split("=", 2);
                    parameters.addParameter(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8), (nameValue.length > 1) ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
                }
            }
            byte[] body = exchange.getRequestBody().readAllBytes();
            if (body.length > 0) {
                parameters.addBodycontent(Serialization.deserialize(Object.class, body));
            }
            answer = Serialization.mapper.writeValueAsBytes(this.invoke(exchange.getRequestURI().getPath().substring(1), parameters));
        } catch (Exception exception) {
            code = 500;
            answer = String.valueOf(exception.getMessage()).getBytes(StandardCharsets.UTF_8);
        }
        try {
            exchange.getResponseHeaders().set("Content-Type", (code == 200) ? "application/json" : "text/plain");
            exchange.sendResponseHeaders(code, answer.length);
            exchange.getResponseBody().write(answer);
        } catch (Exception exception) {
            Shared.printstack("Listener", exception);
        }
        exchange.close();
    }
}
