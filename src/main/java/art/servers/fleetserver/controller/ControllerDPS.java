/*
 * Polls vehicle positions from a DPS source on a fixed period, either from an HTTPS endpoint or
 * from the interop applications whose service name matches the configuration, and turns each one
 * into a VehiclePosition on the matching Vehicle. Each position is first tested against the
 * configured bus actions. A match starts a ControllerCommand thread that sends a special-demand
 * selection or cancel to an external controller, and the resulting VehicleStatusBusPriority goes
 * with the model update. update then decides from stored timestamps, vehicle status and polling
 * interval whether the shared model is updated. Both sources are queried in the same cycle when
 * both are configured.
 */
package art.servers.fleetserver.controller;

import art.library.interop.InteropParameters;
import art.library.interop.InteropResponse;
import art.library.interop.serialization.Serialization;
import art.library.interop.web.HttpsRequest;
import art.library.model.devices.Device;
import art.library.model.devices.DeviceAction;
import art.library.model.devices.application.Application;
import art.library.model.devices.colors.controller.M.M_ControllerCommands;
import art.library.model.devices.colors.controller.M.commands.M_ControllerCommandsSpecialDemand;
import art.library.model.devices.dps.types.DPSPosition;
import art.library.model.devices.vehicle.Vehicle;
import art.library.model.devices.vehicle.VehiclePosition;
import art.library.model.devices.vehicle.VehicleRealtime;
import art.library.model.devices.vehicle.status.VehicleStatusBusPriority;
import art.library.osm.OSM;
import art.servers.controller.Controller;
import art.servers.fleetserver.Shared;
import art.servers.fleetserver.configuration.Configuration;
import art.servers.fleetserver.configuration.ConfigurationBusAction;
import art.servers.fleetserver.configuration.ConfigurationDPS;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ControllerDPS extends Controller {

	/**
	 * Chooses the sources (httpsURL, service), credentials, polling period and timeout, and its
	 * name prefixes every log line.
	 */
	public ConfigurationDPS configurationDPS = null;

	private int status = 3;
	/**
	 * Cached Application devices, refreshed by requestINTEROP at most every five minutes;
	 * timestampApplications starts at 0 so the first call always loads the list.
	 */
	private List<Application> lapplication = new ArrayList<>();
	private long timestampApplications = 0;
	private String name = null;

	public ControllerDPS(ConfigurationDPS configurationDPS) {

		this.configurationDPS = configurationDPS;

		this.setName(this.getClass().getName() + " : " + this.configurationDPS.name);
		this.name = this.getName();

	}

	@Override
	public void run() {

		Shared.traceInformation(name, "Starting");

		// Runs until the thread is interrupted or the inherited exit flag is set.
		while (!this.isInterrupted() && !exit) {

			long timestamp = System.currentTimeMillis();

			try {

				if (this.configurationDPS.httpsURL != null) {
					this.requestHTTPS();
				}

				if (this.configurationDPS.service != null) {
					this.requestINTEROP();
				}

			} catch (Exception exception) {
			}

			// Subtracts the work time so cycles start about one polling period apart; if the work
			// overran, sleeptime is negative, sleep throws IllegalArgumentException, the generic
			// catch absorbs it, and the next cycle starts at once.
			long sleeptime = this.configurationDPS.polling - (System.currentTimeMillis() - timestamp);
			try {
				this.sleep(sleeptime);
			} catch (InterruptedException exception) {
				// Restores the interrupt flag so the loop condition sees it and the thread ends.
				this.interrupt();
			} catch (Exception exception) {
			}

		}

		Shared.traceInformation(name, "Finishing");

	}

	private void requestHTTPS() {

		try {

			String request = this.configurationDPS.httpsURL + "/get?operation=getPositions";
			byte[] body = new byte[] {};
			// Sends an empty body with the configured user and password; the reply is expected to
			// be a serialized DPSPosition array.
			byte[] data = HttpsRequest.requestBytes(request, this.configurationDPS.user, this.configurationDPS.password, body);
			DPSPosition[] lposition = (DPSPosition[]) Serialization.deserialize(DPSPosition[].class, data);
			for (DPSPosition position : lposition) {
				// true marks the position as coming from HTTPS, which only the position logger
				// receives.
				this.update(position, true);

			}

		} catch (Exception exception) {

			Shared.printstack(name, exception);

		}

	}

	private void requestINTEROP() {

		try {

			long timestamp = System.currentTimeMillis();
			// Reloads the application list when more than 300000 ms (5 min) have passed since the
			// last load.
			if (timestamp - this.timestampApplications > 1000 * 60 * 5) {

				this.lapplication = Arrays.asList((Application[]) Shared.model.getDevicesExternal(Application.class.getName()));
				this.timestampApplications = System.currentTimeMillis();

			}

			for (Application application : lapplication) {

				// Matches on the service name ignoring case, so several applications can each be
				// queried in the same cycle.
				if (application.getDeviceInformation().serverServiceName.equalsIgnoreCase(this.configurationDPS.service)) {

					// A failing application is logged here so the remaining applications are still
					// queried.
					try {

						InteropParameters parameters = new InteropParameters();

						parameters.addParameter("service", "dps");
						parameters.addParameter("operation", "getPositions");

						String address = application.getDeviceInformation().serverAddress;
						int port = application.getDeviceInformation().serverPort;
						// Asks each matching application's server address and port for its
						// positions, using the configured timeout.
						InteropResponse response = Serialization.invoke("get", parameters, address, port, this.configurationDPS.timeout);
						Object[] lobject = response.getValue();
						for (Object object : lobject) {
							// Each returned object is cast to DPSPosition; a different type throws
							// ClassCastException and the inner catch drops the rest of that
							// application's response.
							this.update((DPSPosition) object, false);
						}

					} catch (Exception exception) {
						Shared.printstack(name, exception);
					}

				}

			}

		} catch (Exception exception) {

			Shared.printstack(name, exception);

		}

	}

	/**
	 * Builds a fresh realtime record for the vehicle, evaluates bus priority, and pushes the
	 * position to the model only under the timestamp, status and polling rules below. Any
	 * exception, including a null vehicle when no ISSI matches, ends the update silently unless
	 * bus logging is on and a priority was already computed.
	 */
	private void update(DPSPosition position, boolean isHttps) {

		VehicleStatusBusPriority busPriority = null;

		try {

			Vehicle vehicle = this.getVehicle(position.vehicle);

			VehiclePosition vehiclePosition = new VehiclePosition();
			vehiclePosition.ISSI = position.vehicle;
			// Accuracy is binary: 100 for a valid GPS reading, otherwise 0.
			vehiclePosition.accuracy = position.validGPSReading ? 100 : 0;
			vehiclePosition.reason = 0;
			vehiclePosition.direction = position.trackAngle;
			vehiclePosition.latitude = position.latitude;
			vehiclePosition.longitude = position.longitude;
			vehiclePosition.speed = (float) position.speed;
			vehiclePosition.timeElapsed = 0;
			vehiclePosition.timestamp = position.timestamp;

			VehicleRealtime realtime = new VehicleRealtime();
			realtime.identifier = vehicle.getIdentifier();
			realtime.position = vehiclePosition;
			realtime.setLastTimestampUpdate(vehiclePosition.timestamp);

			vehicle.realtime = realtime;

			// Runs before the freshness checks, so a stale or repeated position can still start a
			// controller command.
			busPriority = this.checkPosition(vehiclePosition, isHttps);

			this.loggerBusPriority(busPriority, vehiclePosition, Shared.logBus);

			// No stored position yet: nothing to compare, so only the status and polling rules
			// apply.
			if (vehicle.getDeviceStatus().position == null) {

				// Vehicles whose status is not 1 are updated on every position.
				if (vehicle.getStatus() != 1) {

					Shared.getModel().updateDevice(vehicle, vehiclePosition, busPriority);

				} else {

					// Status 1 vehicles are throttled: polling is in seconds, so with polling 30
					// the model is updated at most once per 30000 ms, unless a bus priority was
					// produced.
					if (System.currentTimeMillis() - vehicle.getLastTimestampUpdate() >= vehicle.getDeviceInformation().polling * 1000) {

						Shared.getModel().updateDevice(vehicle, vehiclePosition, busPriority);

					} else {

						if (busPriority != null) {

							Shared.getModel().updateDevice(vehicle, vehiclePosition, busPriority);

						}

						if (Shared.logBus && busPriority != null) {

							Shared.println(this.configurationDPS.name, Device.getDate(System.currentTimeMillis()) + ";BusPriority1=" + Device.getDate(busPriority.timestamp) + ";" + busPriority.lightcontroller + ";"
									+ busPriority.latitude + ";" + busPriority.longitude + ";" + busPriority.direction + ";" + busPriority.speed + ";Demand=" + busPriority.demand + ";Operation="
									+ busPriority.operation + ";Green=" + busPriority.greenTime + ";" + Device.getDate(vehicle.getLastTimestampUpdate()) + ";"
									+ vehicle.getDeviceInformation().polling);

						}

					}

				}

			} else {

				// Only a strictly newer position goes through the status and polling rules; an
				// equal or older timestamp reaches the model only when it carries a bus priority.
				if (vehicle.getDeviceStatus().position.timestamp < vehiclePosition.timestamp) {

					if (vehicle.getStatus() != 1) {

						Shared.getModel().updateDevice(vehicle, vehiclePosition, busPriority);

					} else {

						if (System.currentTimeMillis() - vehicle.getLastTimestampUpdate() >= vehicle.getDeviceInformation().polling * 1000) {

							Shared.getModel().updateDevice(vehicle, vehiclePosition, busPriority);

						} else {

							if (busPriority != null) {

								Shared.getModel().updateDevice(vehicle, vehiclePosition, busPriority);

							}

							if (Shared.logBus && busPriority != null) {

								Shared.println(this.configurationDPS.name, Device.getDate(System.currentTimeMillis()) + ";BusPriority2=" + Device.getDate(busPriority.timestamp) + ";"
										+ busPriority.lightcontroller + ";" + busPriority.latitude + ";" + busPriority.longitude + ";" + busPriority.direction + ";" + busPriority.speed + ";Demand="
										+ busPriority.demand + ";Operation=" + busPriority.operation + ";Green=" + busPriority.greenTime + ";" + Device.getDate(vehicle.getLastTimestampUpdate())
										+ ";" + vehicle.getDeviceInformation().polling);

							}

						}

					}

				} else if (busPriority != null) {

					Shared.getModel().updateDevice(vehicle, vehiclePosition, busPriority);

				}

			}

		} catch (Exception exception) {

			if (Shared.logBus && busPriority != null) {

				Shared.println(this.configurationDPS.name, Device.getDate(System.currentTimeMillis()) + ";BusPriorityException=" + Device.getDate(busPriority.timestamp) + ";" + busPriority.lightcontroller
						+ ";" + busPriority.latitude + ";" + busPriority.longitude + ";" + busPriority.direction + ";" + busPriority.speed + ";Demand=" + busPriority.demand + ";Operation="
						+ busPriority.operation + ";Green=" + busPriority.greenTime + ";" + exception.toString());

			}

		}

	}

	/**
	 * Linear search over all model devices for the first Vehicle whose ISSI matches ignoring case;
	 * returns null when none does.
	 */
	private Vehicle getVehicle(String ISSI) {

		for (Device device : Shared.model.getDevices()) {

			try {

				// Non-Vehicle devices throw ClassCastException here and are skipped by the empty
				// catch.
				Vehicle vehicle = (Vehicle) device;
				if (vehicle.getDeviceInformation().ISSI.equalsIgnoreCase(ISSI)) {

					return vehicle;

				}

			} catch (Exception exception) {
			}

		}

		return null;

	}

	/**
	 * Returns a bus priority record and starts a controller command when the position triggers a
	 * configured action; returns null for positions too old or too far in the future, for no
	 * match, or on error.
	 */
	private VehicleStatusBusPriority checkPosition(VehiclePosition position, boolean isHttps) {

		try {

			Configuration configuration = (Configuration) Shared.configuration;

			// The absolute value rejects clock skew in both directions, for example with a limit
			// of 60 s a position 61000 ms ahead is refused as well.
			long difference = Math.abs(System.currentTimeMillis() - position.timestamp);
			if (difference > configuration.detail.maximumTimeDifferenceCheckBus * 1000L) {

				// The difference is logged only on rejection; -1 below suppresses the Diff field.
				this.logger(position, isHttps, difference, Shared.logBus);
				return null;

			}

			this.logger(position, isHttps, -1, Shared.logBus);

			ConfigurationBusAction actionToSend = null;

			int operation = 0;
			int i = 0;
			// Actions are tried in configuration order and the first one returning a non-zero
			// operation wins.
			while (i < configuration.detail.lbus.size() && actionToSend == null) {

				ConfigurationBusAction action = configuration.detail.lbus.get(i);
				operation = this.checkAction(position, action);

				if (operation != 0) {

					actionToSend = action;

				}

				i++;

			}

			if (actionToSend == null) {

				return null;

			}

			if (operation == 1) {

				// Selection

				double distance = OSM.mercator.getDistance(position.latitude, position.longitude, actionToSend.latitude, actionToSend.longitude); // m
				// Multiplying by 0.27777 converts km/h to m/s, for example 36 km/h becomes about
				// 10 m/s.
				double speed = position.speed * 0.27777F; // m/s

				// Estimated time to reach the action point, scaled by K: 200 m at 10 m/s gives 20
				// s, and K 1.5 gives 30 s, then clamped to [minimumTime, maximumTime]. At speed 0
				// the double division gives Infinity, which clamps to maximumTime; 0 m at 0 km/h
				// gives NaN, which passes both checks and casts to 0.
				double timeCalculatedBeforeK = distance / speed;
				double timeCalculatedK = timeCalculatedBeforeK * actionToSend.K;

				double time = timeCalculatedK;
				if (timeCalculatedK < actionToSend.minimumTime) {

					time = actionToSend.minimumTime;

				}
				// Checked after the minimum, so when minimumTime exceeds maximumTime the maximum
				// wins.
				if (timeCalculatedK > actionToSend.maximumTime) {

					time = actionToSend.maximumTime;

				}

				this.logger(operation, actionToSend, distance, position, timeCalculatedBeforeK, timeCalculatedK, (int) time, Shared.logBus);

				// The command runs on its own thread so the interop call to the controller does
				// not hold up position polling.
				ControllerCommand controllerCommand = new ControllerCommand(operation, actionToSend, (int) time, this);
				controllerCommand.start();

				VehicleStatusBusPriority busPriority = new VehicleStatusBusPriority();

				busPriority.demand = actionToSend.demand;
				busPriority.direction = (int) position.direction;
				busPriority.operation = operation;
				busPriority.speed = (int) position.speed;
				busPriority.k = (float) actionToSend.K;
				busPriority.latitude = position.latitude;
				busPriority.lightcontroller = actionToSend.controller;
				busPriority.greenTime = (int) time;
				busPriority.longitude = position.longitude;
				// Stamped with the current time rather than the position time.
				busPriority.timestamp = System.currentTimeMillis();

				return busPriority;

			} else if (operation == 2) {

				// Cancel/Remove

				double distance = OSM.mercator.getDistance(position.latitude, position.longitude, actionToSend.latitude, actionToSend.longitude); // m
				this.logger(operation, actionToSend, distance, position, 0, 0, 0, Shared.logBus);

				// A cancel carries no green time, so 0 is passed.
				ControllerCommand controllerCommand = new ControllerCommand(operation, actionToSend, 0, this);
				controllerCommand.start();

				VehicleStatusBusPriority busPriority = new VehicleStatusBusPriority();

				busPriority.demand = actionToSend.demand;
				busPriority.direction = (int) position.direction;
				busPriority.operation = operation;
				busPriority.speed = (int) position.speed;
				busPriority.k = (float) actionToSend.K;
				busPriority.latitude = position.latitude;
				busPriority.lightcontroller = actionToSend.controller;
				busPriority.greenTime = 0;
				busPriority.longitude = position.longitude;
				busPriority.timestamp = System.currentTimeMillis();

				return busPriority;

			}

			return null;

		} catch (Exception exception) {

			Shared.printstack(this.name, exception);

		}

		return null;

	}

	/**
	 * Returns 1 for a selection position, 2 for a cancel position, 0 otherwise or on error;
	 * selection is checked first, so a position satisfying both counts as selection.
	 */
	private int checkAction(VehiclePosition position, ConfigurationBusAction action) {

		try {

			if (action.isSelectionPosition(position)) {

				return 1;

			} else if (action.isCancelPosition(position)) {

				return 2;

			}

			return 0;

		} catch (Exception exception) {

			Shared.printstack(name, exception);

		}

		return 0;

	}

	private void logger(VehiclePosition position, boolean isHttps, long difference, boolean condition) {

		try {

			if (condition && isHttps) {

				String sdifference = "";
				// The -1 passed for accepted positions, and any non-positive value, leaves the
				// Diff field out.
				if (difference > 0) {

					sdifference = ";Diff=" + difference;

				}

				Shared.println(this.configurationDPS.name, "Bus=" + Device.getDate(position.timestamp) + ";" + position.ISSI + ";" + position.latitude + ";" + position.longitude + ";"
						+ "Dir=" + position.direction + ";Speed=" + position.speed + ";Acc=" + position.accuracy + sdifference);

			} else if (condition && !isHttps) {

				String sdifference = "";
				if (difference > 0) {

					sdifference = ";Diff=" + difference;

				}

				Shared.println(this.configurationDPS.name, "Bus=" + Device.getDate(position.timestamp) + ";" + position.ISSI + ";" + position.latitude + ";" + position.longitude + ";"
						+ "Dir=" + position.direction + ";Speed=" + position.speed + ";Acc=" + position.accuracy + sdifference);

			}

		} catch (Exception exception) {
		}

	}

	private void loggerBusPriority(VehicleStatusBusPriority busPriority, VehiclePosition position, boolean condition) {

		try {

			if (condition && busPriority != null) {

				Shared.println(this.configurationDPS.name, Device.getDate(System.currentTimeMillis()) + ";BusPriority=" + Device.getDate(busPriority.timestamp) + ";" + busPriority.lightcontroller + ";"
						+ busPriority.latitude + ";" + busPriority.longitude + ";" + busPriority.direction + ";" + busPriority.speed + ";Demand=" + busPriority.demand + ";Operation="
						+ busPriority.operation + ";Green=" + busPriority.greenTime + ";Bus=" + position.ISSI);

			}

		} catch (Exception exception) {
		}

	}

	/**
	 * Logs the inputs of the green time calculation for a selection, or the distance for a cancel;
	 * other operation values log nothing.
	 */
	private void logger(int operation, ConfigurationBusAction action, double distance, VehiclePosition position, double timeBeforeK, double timeK, int time, boolean condition) {

		try {

			if (condition && operation == 1) {

				Shared.println(this.configurationDPS.name,
						"Selection;Controller=" + action.controller + ";Demand=" + action.demand + ";" + position.ISSI + ";" + position.latitude + ";" + position.longitude + ";" + action.latitude
								+ ";" + action.longitude + ";Distance=" + distance + "m;Speed=" + position.speed + "km/h" + ";TimeBeforeK=" + timeBeforeK + "s" + ";TimeK=" + timeK + "s;Time=" + time
								+ "s");

			} else if (condition && operation == 2) {

				Shared.println(this.configurationDPS.name, "Cancel;Controller=" + action.controller + ";Demand=" + action.demand + ";Distance=" + distance + "m;" + position.ISSI);

			}

		} catch (Exception exception) {
		}

	}

	/**
	 * One-shot worker: converts an operation into an M_ControllerCommands special demand, sends it
	 * to the external controller named by the action, and logs the first DeviceAction of the
	 * reply.
	 */
	public class ControllerCommand extends Thread {

		/**
		 * Any value other than 1 or 2 sends a command object with neither demand set.
		 */
		private int operation = 0; // 1-Selection, 2-Cancel/Remove
		private ConfigurationBusAction action = null;
		private int time = 0; // Seconds
		private ControllerDPS controller = null;

		public ControllerCommand(int operation, ConfigurationBusAction action, int time, ControllerDPS controller) {

			this.operation = operation;
			this.action = action;
			this.time = time;
			this.controller = controller;

		}

		@Override
		public void run() {

			try {

				M_ControllerCommands commands = new M_ControllerCommands();

				if (this.operation == 1) {

					commands.specialDemandSelection = new M_ControllerCommandsSpecialDemand();
					commands.specialDemandSelection.number = this.action.demand;
					commands.specialDemandSelection.time = this.time;

					this.logger(action, this.time, Shared.logBus, true);

				} else if (this.operation == 2) {

					commands.specialDemandCancel = new M_ControllerCommandsSpecialDemand();
					commands.specialDemandCancel.number = this.action.demand;

					this.logger(action, this.time, Shared.logBus, false);

				}

				// The action's controller field is used as the external device identifier; if no
				// device is found the call on it throws and the failure is only logged.
				Device m_controller = Shared.model.getDeviceExternal(this.action.controller);

				InteropParameters parameters = new InteropParameters();

				parameters.addParameter("operation", "sendCommands");
				parameters.addParameter("username", Shared.getApplicationName());
				parameters.addParameter("computer", InetAddress.getLocalHost().getHostAddress());
				parameters.addParameter("language", Shared.configuration.general.language);
				parameters.addParameter("identifier", m_controller.getIdentifier());

				parameters.addBodycontent(commands);

				InteropResponse response = m_controller.invoke("set", parameters);

				// Records when the controller was last commanded; this runs after invoke, so it is
				// skipped when the call throws.
				Shared.hlastActionController.replace(this.action.controller, System.currentTimeMillis());

				Object[] lobject = response.getValue();

				List<DeviceAction> ldeviceAction = new ArrayList<DeviceAction>();
				// Only DeviceAction entries are kept; other reply objects are ignored.
				for (Object object : lobject) {

					if (object instanceof DeviceAction) {

						ldeviceAction.add((DeviceAction) object);

					}

				}

				if (ldeviceAction.size() > 0) {

					DeviceAction deviceAction = ldeviceAction.get(0);
					this.logger(this.action, deviceAction, Shared.logBus, this.operation == 1);

				}

			} catch (Exception exception) {

				art.servers.Shared.printstack(ControllerDPS.this.name, exception);

			}

		}

		/**
		 * Logs what is about to be sent, with the green time only for a selection.
		 */
		private void logger(ConfigurationBusAction action, int time, boolean condition, boolean selection) {

			try {

				if (condition && selection) {

					Shared.println(this.controller.configurationDPS.name, "Selection;Controller=" + action.controller + ";Demand=" + action.demand + ";" + "Time=" + time + "s");

				} else if (condition && !selection) {

					Shared.println(this.controller.configurationDPS.name, "Cancel;Controller=" + action.controller + ";Demand=" + action.demand);

				}

			} catch (Exception exception) {
			}

		}

		/**
		 * Logs the controller's result code after sending; time is the command's own green time
		 * field, not a parameter.
		 */
		private void logger(ConfigurationBusAction action, DeviceAction deviceAction, boolean condition, boolean selection) {

			try {

				if (condition && selection) {

					Shared.println(this.controller.configurationDPS.name,
							"Selection;Controller=" + action.controller + ";Demand=" + action.demand + ";Time=" + time + "s;Result=" + deviceAction.resultCode);

				} else if (condition && !selection) {

					Shared.println(this.controller.configurationDPS.name, "Cancel;Controller=" + action.controller + ";Demand=" + action.demand + ";Result=" + deviceAction.resultCode);

				}

			} catch (Exception exception) {
			}

		}

	}

}
