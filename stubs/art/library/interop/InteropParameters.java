/* Replacement of the framework's interop parameters: the name-value pairs and the body content of one call. */
package art.library.interop;

import java.util.LinkedHashMap;
import java.util.Map;

public class InteropParameters {
    public Map<String, String> parameters = new LinkedHashMap<>();
    public Object bodycontent = null;

    public void addParameter(String name, String value) {
        this.parameters.put(name, value);
    }

    public void addBodycontent(Object bodycontent) {
        this.bodycontent = bodycontent;
    }

    public String getParameterValue(String name) {
        return this.parameters.get(name);
    }

    public Object getBodycontent() {
        return this.bodycontent;
    }
}
