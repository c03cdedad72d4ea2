/*
 * Replacement of the framework's serialization: one Jackson mapper for all JSON (fields only, class
 * names carried for Object values), deep copies, and interop calls over HTTP.
 */
package art.library.interop.serialization;

import art.library.interop.InteropParameters;
import art.library.interop.InteropResponse;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.jsontype.impl.LaissezFaireSubTypeValidator;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;

public class Serialization {
    public static final ObjectMapper mapper = new ObjectMapper()
            .setVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.NONE)
            .setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY)
            .activateDefaultTypingAsProperty(LaissezFaireSubTypeValidator.instance, ObjectMapper.DefaultTyping.JAVA_LANG_OBJECT, "@class");

    private static final HttpClient client = HttpClient.newHttpClient();

    public static Object clone(Object object) throws Exception {
        return mapper.readValue(mapper.writeValueAsBytes(object), object.getClass());
    }

    public static Object deserialize(Class<?> type, byte[] data) throws Exception {
        return mapper.readValue(data, type);
    }

    /**
     * Calls http://address:port/method?name=value&... with the body content, if any, as a JSON body,
     * and reads the answer as an InteropResponse. Throws on a status other than 200 or a time-out.
     */
    public static InteropResponse invoke(String method, InteropParameters parameters, String address, int port, int timeout) throws Exception {
        StringBuilder url = new StringBuilder("http://" + address + ":" + port + "/" + method);
        String separator = "?";
        for (Map.Entry<String, String> parameter : parameters.parameters.entrySet()) {
            url.append(separator).append(URLEncoder.encode(parameter.getKey(), StandardCharsets.UTF_8)).append("=").append(URLEncoder.encode(parameter.getValue(), StandardCharsets.UTF_8));
            separator = "&";
        }
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(url.toString())).timeout(Duration.ofMillis(timeout));
        if (parameters.bodycontent != null) {
            // Written as an Object value, so its class name goes with it
            request.POST(HttpRequest.BodyPublishers.ofByteArray(mapper.writerFor(Object.class).writeValueAsBytes(parameters.bodycontent)));
        }
        HttpResponse<byte[]> response = client.send(request.build(), HttpResponse.BodyHandlers.ofByteArray());
        if (response.statusCode() != 200) {
            throw new Exception(method + ", " + response.statusCode() + ", " + new String(response.body(), StandardCharsets.UTF_8));
        }
        return (InteropResponse) deserialize(InteropResponse.class, response.body());
    }
}
