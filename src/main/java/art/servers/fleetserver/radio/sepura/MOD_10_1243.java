/*
 * Parses a +CTSDSR indication into a CTSDSR object. The comma-separated response supplies service,
 * calling and called identities with their types, and the payload length in bits. The separate
 * text holds the hex payload. The method rejects a payload whose hex-digit count does not match
 * that length.
 */
package art.servers.fleetserver.radio.sepura;

import art.servers.fleetserver.Shared;
import art.servers.fleetserver.controller.ControllerRadioSepura;

public class MOD_10_1243 {

    public static CTSDSR CTSDSR(ControllerRadioSepura radio, String response, String text) throws Exception {

        // At least six fields are expected; fewer raise an index exception, which the catch below
        // turns into the indication error.
        String[] fields = response.split(",");

        try {
            CTSDSR ctsdsr = new CTSDSR();
            ctsdsr.service = Integer.parseInt(fields[0]);
            ctsdsr.callingPartyIdentity = fields[1];
            ctsdsr.callingPartyIdentityType = Integer.parseInt(fields[2]);
            ctsdsr.calledPartyIdentity = fields[3];
            ctsdsr.calledPartyIdentityType = Integer.parseInt(fields[4]);
            ctsdsr.userData = text;
            // Announced length in bits, rounded up to whole hex digits
            int lengthBits = (int) (Math.ceil(Integer.parseInt(fields[5]) / 4.0) * 4.0);

            // Example: a declared length of 81 rounds up to 84 bits, so the text must be exactly
            // 21 hex digits.
            if (text.length() * 4 != lengthBits) {
                throw new Exception(Shared.configuration.getMessage("Length error") + " [" + response + "][" + text + "]");
            }

            return ctsdsr;

        } catch (Exception e) {
            // Every failure, including the length mismatch above, is rethrown as the indication
            // error with the raw response and text attached.
            throw new Exception(Shared.configuration.getMessage("Indication error") + " [" + response + "][" + text + "]");
        }
    }
}
