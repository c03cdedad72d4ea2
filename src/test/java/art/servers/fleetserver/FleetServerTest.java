/*
 * Runs the whole server in this JVM against the servers of the standin package: a radio on port
 * 8201, DPS sources over interop on 8202 and over HTTPS on 8443, and a light controller on 8203
 * that records each command it gets. These start first and FleetServer.main starts last, replacing
 * the configuration set here. The tests then poll the shared model, the recorded commands and the
 * listener on port 8200, because the server updates these from its own threads.
 */
package art.servers.fleetserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import art.library.interop.InteropParameters;
import art.library.interop.InteropResponse;
import art.library.interop.serialization.Serialization;
import art.library.model.devices.Device;
import art.library.model.devices.colors.controller.M.M_ControllerCommands;
import art.library.model.devices.vehicle.Vehicle;

import java.io.File;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

import org.junit.BeforeClass;
import org.junit.Test;

import standin.DPSHttps;
import standin.DPSInterop;
import standin.LightController;
import standin.RadioSepura;

/**
 * The server run as the README runs it: the stand-ins of stubs/standin/ on the sample files, then
 * FleetServer.main on fleetserver.json.
 */
public class FleetServerTest {
    /**
     * Written from server threads while the tests read it, hence a copy-on-write list.
     */
    private static List<M_ControllerCommands> lcommands = new CopyOnWriteArrayList<>();

    @BeforeClass
    public static void start() throws Exception {
        File keystore = new File("target/test-dps.p12");
        // keytool refuses to add an alias that the store already holds, so a store left by an
        // earlier run is removed first.
        keystore.delete();
        String keytool = System.getProperty("java.home") + "/bin/keytool";
        // A self-signed key for localhost; the name in the certificate lets the HTTPS client's
        // host name check pass.
        Process process = new ProcessBuilder(keytool, "-genkeypair", "-alias", "dps", "-keyalg", "RSA", "-dname", "CN=localhost", "-ext", "SAN=dns:localhost",
                "-storetype", "PKCS12", "-keystore", keystore.getPath(), "-storepass", "changeit").inheritIO().start();
        assertEquals(0, process.waitFor());
        // One store serves both as the key store and as the JVM's trust store, so the self-signed
        // certificate is accepted.
        for (String store : new String[] {"keyStore", "trustStore"}) {
            System.setProperty("javax.net.ssl." + store, keystore.getPath());
            System.setProperty("javax.net.ssl." + store + "Password", "changeit");
        }

        Shared.configuration = new art.servers.configuration.Configuration();
        Shared.configuration.general.port = 8203;
        // Keeps the standin light controller's answer but first records the command body.
        new LightController() {
            @Override
            public InteropResponse invoke(String method, InteropParameters parameters) throws Exception {
                lcommands.add((M_ControllerCommands) parameters.getBodycontent());
                return super.invoke(method, parameters);
            }
        };
        DPSInterop.main(new String[] {"8202", "stubs/standin/dps-interop.json"});
        DPSHttps.main(new String[] {"8443", "stubs/standin/dps-https.json", "fleet", "secret"});
        // RadioSepura.main runs on its own thread. As a daemon thread it does not keep the JVM
        // alive after the tests, and its exceptions are dropped.
        Thread radio = new Thread(() -> {
            try {
                RadioSepura.main(new String[] {"8201", "stubs/standin/radio.txt"});
            } catch (Exception exception) {
            }
        });
        radio.setDaemon(true);
        radio.start();
        // The radio controller waits 5 s after a refused connection: start once the radio listens
        while (true) {
            try (Socket socket = new Socket("localhost", 8201)) {
                break;
            } catch (Exception exception) {
                Thread.sleep(100);
            }
        }

        FleetServer.main(new String[] {"fleetserver.json"});
    }

    /**
     * Polls the stored vehicle every 100 ms, up to 100 times or about 10 s, then fails naming the
     * vehicle. The model replaces the stored object on each update, so each poll fetches it again.
     */
    private static Vehicle await(String identifier, Predicate<Vehicle> condition) throws Exception {
        for (int i = 0; i < 100; i++) {
            Vehicle vehicle = (Vehicle) Shared.model.getDevice(identifier);
            if (condition.test(vehicle)) {
                return vehicle;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("Vehicle " + identifier);
    }

    @Test
    public void radioStoresThePositionAndSkipsMalformedReports() throws Exception {
        Vehicle vehicle = await("1001", v -> v.getDeviceStatus().position != null);
        assertEquals(40.4168, vehicle.getDeviceStatus().position.latitude, 0.0001);
        assertEquals(-3.7038, vehicle.getDeviceStatus().position.longitude, 0.0001);
        // The model sets status 1 on every stored position.
        assertEquals(1, vehicle.getStatus());
        // 3001's reports come first in radio.txt, one for another SSI and one of a wrong length
        assertNull(Shared.model.getDevice("3001").getDeviceStatus().position);
    }

    @Test
    public void dpsOverHttpsSelectsTheLightController() throws Exception {
        Vehicle vehicle = await("2001", v -> v.getDeviceStatus().busPriority != null);
        assertEquals(-3.7045, vehicle.getDeviceStatus().position.longitude, 0.0);
        assertEquals(1, vehicle.getDeviceStatus().busPriority.operation);
        // 138.9 m at 30 km/h is 16.7 s, by K 1.2 is 20 s
        assertEquals(20, vehicle.getDeviceStatus().busPriority.greenTime);
        // The vehicle is ignored here; await only serves to poll the recorded commands.
        await("2001", v -> lcommands.stream().anyMatch(c -> c.specialDemandSelection != null && c.specialDemandSelection.number == 1 && c.specialDemandSelection.time == 20));
        // M1's last command time leaves 0 once a command to it is made.
        await("2001", v -> Shared.hlastActionController.get("M1") > 0);
    }

    @Test
    public void dpsOverInteropCancelsTheLightController() throws Exception {
        Vehicle vehicle = await("2002", v -> v.getDeviceStatus().busPriority != null);
        assertEquals(40.4172, vehicle.getDeviceStatus().position.latitude, 0.0);
        // Operation 2 is a cancel, made from a position in the cancel area.
        assertEquals(2, vehicle.getDeviceStatus().busPriority.operation);
        await("2002", v -> lcommands.stream().anyMatch(c -> c.specialDemandCancel != null && c.specialDemandCancel.number == 1));
    }

    @Test
    public void vehicleThatNoSourceReportsGoesOffline() throws Exception {
        // No source reports 3001, so the offline check sets status 7 and raises the offline alarm.
        Vehicle vehicle = await("3001", v -> v.getStatus() == 7);
        assertTrue(vehicle.getDeviceStatus().alarms.containsKey("alarm_offline"));
    }

    @Test
    public void listenerAnswersTheVehicles() throws Exception {
        await("2001", v -> v.getDeviceStatus().busPriority != null);
        InteropParameters parameters = new InteropParameters();
        parameters.addParameter("operation", "getDevices");
        InteropResponse response = Serialization.invoke("get", parameters, "localhost", 8200, 5000);
        // Four devices, in the model's order: vehicle 2001 comes second, with its green time as
        // stored.
        assertEquals(4, response.getValue().length);
        Vehicle vehicle = (Vehicle) response.getValue()[1];
        assertEquals("2001", vehicle.getIdentifier());
        assertEquals(20, vehicle.getDeviceStatus().busPriority.greenTime);
        assertTrue(response.getValue()[0] instanceof Device);
    }
}
