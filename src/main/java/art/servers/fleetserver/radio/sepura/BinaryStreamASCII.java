/*
 * Reads unsigned bit fields from a hex string, most significant bit first. The constructor expands
 * the hex into a string of '0'/'1' characters, and a cursor advances through it as fields are read
 * or skipped.
 */
package art.servers.fleetserver.radio.sepura;

public class BinaryStreamASCII {
    private String data = null;
    private int pointer = 0;

    public BinaryStreamASCII(String data) {
        this.data = hexStringToBinaryString(data);
    }

    /**
     * Example: for "0F", readLong(4) returns 0 and the next readLong(4) returns 15. If too few
     * bits remain, it throws and leaves the cursor where it was.
     */
    public long readLong(int length) throws Exception {
        if (this.pointer + length <= this.data.length()) {
            String value = this.data.substring(this.pointer, this.pointer + length);
            this.pointer += length;
            return Long.parseLong(value, 2);
        }

        throw new Exception();
    }

    public void skip(int length) throws Exception {
        if (this.pointer + length <= this.data.length()) {
            this.pointer += length;
        } else {
            throw new Exception();
        }
    }

    public void reset() {
        this.pointer = 0;
    }

    /**
     * Converts each hex digit into four binary digits.
     */
    private static String hexStringToBinaryString(String hex) {
        // A character that is not a hex digit makes Integer.valueOf throw, so the constructor
        // fails.
        String result = "";
        for (int i = 0; i < hex.length(); i++) {
            String digit = hex.substring(i, i + 1);
            int valueInDecimal = Integer.valueOf(digit, 16);
            String valueIn2Base = Integer.toBinaryString(valueInDecimal);
            valueIn2Base = leadingZeros(valueIn2Base, 4);
            result += valueIn2Base;
        }
        return result;
     }

    private static String leadingZeros(String input, int length) {
        // Pads on the left with zeros, so "11" becomes "0011" for a width of 4.
        return new String(new char[length - input.length()]).replace("\0", "0") + input;
    }
}
