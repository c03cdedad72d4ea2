/* Replacement of the framework's interop response: the values that a call answers. */
package art.library.interop;

public class InteropResponse {
    public Object[] value = new Object[0];

    public InteropResponse() {
    }

    public InteropResponse(Object[] value) {
        this.value = value;
    }

    public Object[] getValue() {
        return this.value;
    }
}
