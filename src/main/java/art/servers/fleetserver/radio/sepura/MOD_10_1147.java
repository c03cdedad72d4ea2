/*
 * Decodes the hex user data of a short-data message into a VehiclePosition. Fields are read in a
 * fixed order of 8, 8, 12, 24, 24, 4 and 1 bits, so the payload needs at least 81 bits, which is
 * 21 hex digits. The two 24-bit coordinates are sign-extended and scaled to degrees. The 4-bit
 * uncertainty code picks the accuracy. Any failure comes back as one exception whose message
 * starts with the report name.
 */
package art.servers.fleetserver.radio.sepura;

import art.library.model.devices.vehicle.VehiclePosition;
import art.servers.fleetserver.Shared;

public class MOD_10_1147 {

    public static VehiclePosition proprietaryFormatMinimalCompactFullLocationReport(String userData) throws Exception {
        try {
            BinaryStreamASCII bsa = new BinaryStreamASCII(userData);

            int protocoloIdentifier = (int) bsa.readLong(8);
            int gpsCodingScheme = (int) bsa.readLong(8);

            // The first two bytes must be 3 and 128; any other header is rejected before the
            // position is read.
            if (protocoloIdentifier != 3 || gpsCodingScheme != 128) {
                throw new Exception(Shared.configuration.getMessage("Analysing error"));
            }

            // These reads only advance through the stream in order; of the fields after the
            // coordinates, only the uncertainty code feeds the result.
            int gpsTimeWithinHour = (int) bsa.readLong(12);
            long latitude = bsa.readLong(24);
            long longitude = bsa.readLong(24);
            int locationUncertanly = (int) bsa.readLong(4);
            int additionLocationInformation = (int) bsa.readLong(1);

            VehiclePosition vehiclePosition = new VehiclePosition();
            // The timestamp records when the report was decoded, not the GPS time carried in the
            // message.
            vehiclePosition.timestamp = System.currentTimeMillis();
            // Raw values are two's complement, sign-extended from 24 bits. A raw value of 2^22
            // gives 45.0 latitude and 90.0 longitude, so latitude spans -90 to 90 and longitude
            // -180 to 180.
            latitude = (latitude << 40) >> 40;
            // Shifting left 40 and arithmetically right 40 copies bit 23 into the upper bits of
            // the 64-bit long. Example: raw 0xC00000 becomes -2^22, which gives latitude -45.0 and
            // longitude -90.0.
            longitude = (longitude << 40) >> 40;
            vehiclePosition.latitude = latitude * 180.0 / Math.pow(2.0, 24.0);
            vehiclePosition.longitude = longitude * 360.0 / Math.pow(2.0, 24.0);

            // Uncertainty code to accuracy
            switch (locationUncertanly) {
                // Codes 0 to 14 give increasing accuracy values, from 1 up to 50000.
                case 0:
                    vehiclePosition.accuracy = 1;
                    break;
                case 1:
                    vehiclePosition.accuracy = 2;
                    break;
                case 2:
                    vehiclePosition.accuracy = 4;
                    break;
                case 3:
                    vehiclePosition.accuracy = 10;
                    break;
                case 4:
                    vehiclePosition.accuracy = 22;
                    break;
                case 5:
                    vehiclePosition.accuracy = 50;
                    break;
                case 6:
                    vehiclePosition.accuracy = 103;
                    break;
                case 7:
                    vehiclePosition.accuracy = 224;
                    break;
                case 8:
                    vehiclePosition.accuracy = 484;
                    break;
                case 9:
                    vehiclePosition.accuracy = 1049;
                    break;
                case 10:
                    vehiclePosition.accuracy = 2272;
                    break;
                case 11:
                    vehiclePosition.accuracy = 4921;
                    break;
                case 12:
                    vehiclePosition.accuracy = 10658;
                    break;
                case 13:
                    vehiclePosition.accuracy = 23085;
                    break;
                case 14:
                    vehiclePosition.accuracy = 50000;
                    break;
                case 15:
                    // Code 15, and the default case, leave accuracy at 0.
                    vehiclePosition.accuracy = 0;
                    break;
                default:
                    vehiclePosition.accuracy = 0;
                    break;
            }

            return vehiclePosition;

        } catch (Exception e) {
            // The header check, a short stream and a bad hex digit all end up here, and the
            // original message is appended after a comma.
            String message = Shared.configuration.getMessage("Proprietary format minimal compact full location report");
            message += ", " + e.getMessage();
            throw new Exception(message);
        }
    }
}
