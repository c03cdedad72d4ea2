package art.servers.fleetserver.radio.sepura;

import art.servers.fleetserver.Shared;
import art.servers.fleetserver.controller.ControllerRadioSepura;

public class MOD_10_1243 {

    /**
     * Expects at least six comma-separated fields in response; text is the hex payload line.
     */
    public static CTSDSR CTSDSR(ControllerRadioSepura radio, String response, String text) throws Exception {

        // With fewer fields, the index error is caught below.
        String[] controllers = response.split(",");

        try {
            CTSDSR ctsdr = new CTSDSR();
            ctsdr.service = Integer.parseInt(controllers[0]);
            ctsdr.callingPartyIdentity = controllers[1];
            ctsdr.callingPartyIdentityType = Integer.parseInt(controllers[2]);
            ctsdr.calledPartyIdentity = controllers[3];
            ctsdr.calledPartyIdentityType = Integer.parseInt(controllers[4]);
            ctsdr.userData = text;
            // Announced length in bits, rounded up to whole hex digits
            int len_bytes = (int) (Math.ceil(Integer.parseInt(controllers[5]) / 4.0) * 4.0);

            // For an announced 81 bits, the length rounds to 84, so text must be exactly 21 hex
            // digits.
            if (text.length() * 4 != len_bytes) {
                throw new Exception(art.servers.fleetserver.Shared.configuration.getMessage("Length error") + " [" + response + "][" + text + "]");
            }

            return ctsdr;

        } catch (Exception e) {
            // Every failure, including the length check, ends up here. Only the indication error
            // message is kept.
            throw new Exception(art.servers.fleetserver.Shared.configuration.getMessage("Indication error") + " [" + response + "][" + text + "]");
        }
    }
}
