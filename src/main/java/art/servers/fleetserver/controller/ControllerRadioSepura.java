/*
 * Keeps a TCP connection to a Sepura radio gateway, reads text lines, and turns each "+CTSDSR: "
 * header with its following data line into a vehicle position on the shared model. Each loop pass
 * makes sure the socket is open, then blocks on one line up to the configured socket timeout. Any
 * read failure goes through disconnect, which waits 5 s and closes everything, so the next pass
 * reconnects. status (1 connected, 3 not) makes the connect and disconnect messages appear only on
 * a change of state.
 */
package art.servers.fleetserver.controller;

import art.library.model.devices.vehicle.Vehicle;
import art.library.model.devices.vehicle.VehiclePosition;
import art.library.model.devices.vehicle.VehicleRealtime;
import art.servers.controller.Controller;
import art.servers.fleetserver.Shared;
import art.servers.fleetserver.configuration.ConfigurationRadio;
import art.servers.fleetserver.radio.sepura.CTSDSR;
import art.servers.fleetserver.radio.sepura.MOD_10_1147;
import art.servers.fleetserver.radio.sepura.MOD_10_1243;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.Socket;

public class ControllerRadioSepura extends Controller {

	private ConfigurationRadio configurationRadio = null;
	private Socket socket = null;
	private BufferedReader reader = null;
	private int status = 3;
	private String name = "";

	public ControllerRadioSepura(ConfigurationRadio configurationRadio) {

		this.configurationRadio = configurationRadio;

		this.setName(this.getClass().getName() + " : " + this.configurationRadio.name);
		this.name = this.getName();

	}

	@Override
	public void run() {

		Shared.traceInformation(this.configurationRadio.name, "Starting");

		// A read timeout counts as a failure too, so with no traffic the link is dropped and
		// reopened after every timeout plus the 5 s pause.
		while (!this.isInterrupted() && !this.exit) {

			try {

				this.connect();

			} catch (Exception exception) {

				this.disconnect();

			}

			try {

				String command = this.readLine();

				// Only lines that begin with the header are handled; any other line is ignored.
				if (command.indexOf("+CTSDSR: ") == 0) {

					this.analyseCTSDSR(command);

				}

			} catch (Exception exception) {

				this.disconnect();

			}

		}

		Shared.traceInformation(this.configurationRadio.name, "Finishing");

		this.disconnect();

	}

	private void connect() {

		try {

			// Opens a new socket only when none exists; disconnect nulls both fields, so a
			// reconnect always follows it.
			if (this.socket == null || !this.socket.isConnected()) {

				this.socket = new Socket(this.configurationRadio.address, this.configurationRadio.port);
				this.socket.setSoTimeout(this.configurationRadio.timeout);

				this.reader = new BufferedReader(new InputStreamReader(this.socket.getInputStream()));

				// Prints the connect message only on the change from not connected to connected.
				if (this.status != 1) {

					String message = Shared.configuration.getMessage("Connected, address = %1, port = %2, timeout = %3");
					message = message.replace("%1", this.configurationRadio.address);
					message = message.replace("%2", "" + this.configurationRadio.port);
					message = message.replace("%3", "" + this.configurationRadio.timeout);
					Shared.println(this.configurationRadio.name, message);

					this.status = 1;

				}

			}

		} catch (Exception exception) {

			this.disconnect();

		}

	}

	/**
	 * Reports the loss once per connected period, pauses 5 s so a failing endpoint is not retried
	 * in a tight loop, then closes the reader and socket, ignoring errors from either.
	 */
	private void disconnect() {

		if (this.status == 1) {

			Shared.println(this.configurationRadio.name, Shared.configuration.getMessage("Disconnected"));

		}
		this.status = 3;

		try {

			this.sleep(5000);

		} catch (InterruptedException exception) {
			this.interrupt();
		} catch (Exception exception) {
		}
		try {

			this.reader.close();

		} catch (Exception exception) {
		}

		try {

			this.socket.close();

		} catch (Exception exception) {
		}

		this.reader = null;
		this.socket = null;

	}

	private void analyseCTSDSR(String command) {

		try {

			// The payload arrives on the line after the header, so a second line is read here.
			CTSDSR ctsdsr = MOD_10_1243.CTSDSR(this, command.replace("+CTSDSR: ", ""), this.readLine());
			// Only service values 108 and 12 are accepted; every rejection below throws, and the
			// catch prints the message again.
			if (ctsdsr.service == 108 || ctsdsr.service == 12) {
			} else {

				String message = Shared.configuration.getMessage("Service not implemented yet");
				message = message + ", " + ctsdsr.toString();
				Shared.println(this.configurationRadio.name, message);
				throw new Exception(message);

			}
			// The called party, with the fixed prefix removed, must equal the configured SSI.
			if (ctsdsr.calledPartyIdentity.replace("21400080", "").equals(this.configurationRadio.SSI)) {
			} else {

				String message = Shared.configuration.getMessage("ISSI not valid");
				message = message + ", " + ctsdsr.toString();
				Shared.println(this.configurationRadio.name, message);
				throw new Exception(message);

			}
			// The first two hex characters of the user data give the protocol identifier, which
			// must be 3; short or non-hex data throws and is reported through the catch.
			int protocoloIdentifier = Integer.parseInt(ctsdsr.userData.substring(0, 2), 16);
			if (protocoloIdentifier == 3) {
			} else {

				String message = Shared.configuration.getMessage("Protocol identifier %1 not valid");
				message = message.replace("%1", String.format("%02X", protocoloIdentifier)) + ", " + ctsdsr.toString();
				Shared.println(this.configurationRadio.name, message);
				throw new Exception(message);

			}

			VehiclePosition vehiclePosition = MOD_10_1147.proprietaryFormatMinimalCompactFullLocationReport(ctsdsr.userData);
			vehiclePosition.ISSI = ctsdsr.callingPartyIdentity.replace("21400080", "");

			// The calling party with the same prefix removed is the ISSI used as the device key; a
			// device that is not a Vehicle throws ClassCastException here.
			Vehicle vehicle = (Vehicle) Shared.model.getDevice(vehiclePosition.ISSI);
			vehicle.realtime = new VehicleRealtime();

			vehicle.realtime.identifier = vehicle.getIdentifier();
			vehicle.getDeviceRealtime().position = vehiclePosition;

			Shared.getModel().updateDevice(vehicle, vehiclePosition, null);

		} catch (Exception exception) {

			Shared.println(this.configurationRadio.name, exception.getMessage());

		}

	}

	/**
	 * Wraps every read error, including the null returned at end of stream and then trimmed, in a
	 * "Timeout" exception, so all failures lead run into disconnect.
	 */
	private String readLine() throws Exception {

		try {

			return this.reader.readLine().trim();

		} catch (Exception exception) {

			throw new Exception(Shared.configuration.getMessage("Timeout"));

		}

	}

}
