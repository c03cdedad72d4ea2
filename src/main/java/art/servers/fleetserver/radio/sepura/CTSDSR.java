/*
 * Holds the fields of one +CTSDSR short-data indication line, which MOD_10_1243 fills from the
 * comma-separated header and the hex payload text.
 */
package art.servers.fleetserver.radio.sepura;

public class CTSDSR {
    public int service;
    public String callingPartyIdentity;
    public int callingPartyIdentityType;
    public String calledPartyIdentity;
    public int calledPartyIdentityType;
    public String userData;

    @Override
    public String toString() {
        // Rebuilds a readable "+CTSDSR : " line with the fields separated by commas.
        String response = new String();

        response += "+CTSDSR : ";
        response += service + ", ";
        response += callingPartyIdentity + ", ";
        response += callingPartyIdentityType + ", ";
        response += calledPartyIdentity + ", ";
        response += calledPartyIdentityType + ", ";
        response += userData;

        return response;
    }
}
