/* Replacement of the framework's HTTPS request: Basic authentication, GET without a body, POST with one. */
package art.library.interop.web;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class HttpsRequest {
    private static final HttpClient client = HttpClient.newHttpClient();

    /**
     * Returns the answer's body; throws on a status other than 200. Certificates are checked by
     * the JVM's trust store.
     */
    public static byte[] requestBytes(String url, String user, String password, byte[] body) throws Exception {
        String authorization = Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(url)).header("Authorization", "Basic " + authorization);
        if (body.length > 0) {
            request.POST(HttpRequest.BodyPublishers.ofByteArray(body));
        }
        HttpResponse<byte[]> response = client.send(request.build(), HttpResponse.BodyHandlers.ofByteArray());
        if (response.statusCode() != 200) {
            throw new Exception(url + ", " + response.statusCode());
        }
        return response.body();
    }
}
