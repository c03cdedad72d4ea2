/*
 * Checks the bus priority rules on the sample fleetserver.json and devices.json: a bus action's
 * speed, area, heading, minimum time and schedule tests, the DPS update's green time limits and
 * position age limit, and how the model keeps and drops a bus priority. The configuration and the
 * model are static and shared by all tests. Each test gets its own copy of the first bus action.
 * The green time test instead edits the shared action, which the DPS controller reads, and then
 * puts K back.
 */
package art.servers.fleetserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import art.library.interop.serialization.Serialization;
import art.library.model.devices.dps.types.DPSPosition;
import art.library.model.devices.vehicle.Vehicle;
import art.library.model.devices.vehicle.VehiclePosition;
import art.library.model.devices.vehicle.status.VehicleStatusBusPriority;
import art.servers.fleetserver.configuration.Configuration;
import art.servers.fleetserver.configuration.ConfigurationBusAction;
import art.servers.fleetserver.configuration.ConfigurationBusActionScheduler;
import art.servers.fleetserver.controller.ControllerDPS;
import art.servers.fleetserver.model.ModelFleetServer;

import com.fasterxml.jackson.databind.DeserializationFeature;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Calendar;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.LightController;

/**
 * The rules that bus priority rests on, on the sample configuration's bus action and vehicles.
 */
public class BusPriorityRulesTest {
    private static Configuration configuration = null;
    /**
     * A deep copy made before each test, so changes to its times, areas, scheduler or controller
     * do not reach other tests.
     */
    private ConfigurationBusAction action = null;

    @BeforeClass
    public static void start() throws Exception {
        configuration = Serialization.mapper.readerFor(Configuration.class).with(DeserializationFeature.UNWRAP_ROOT_VALUE).readValue(new File("fleetserver.json"));
        Shared.configuration = configuration;
        Shared.model = new ModelFleetServer("devices.json");
        // The controller M1 that the commands go to
        configuration.general.port = 8203;
        new LightController();
    }

    @Before
    public void reset() throws Exception {
        this.action = (ConfigurationBusAction) Serialization.clone(configuration.detail.lbus.get(0));
        // Clears M1's last command time, so a command sent in one test does not make the next one
        // wait out the minimum time.
        Shared.hlastActionController.put("M1", 0L);
    }

    private static VehiclePosition position(double latitude, double longitude, double direction, float speed) {
        VehiclePosition position = new VehiclePosition();
        position.latitude = latitude;
        position.longitude = longitude;
        position.direction = direction;
        position.speed = speed;
        return position;
    }

    @Test
    public void speedAndSpacingLimitSelectionAndCancel() {
        // The sample action selects from 5 to 60 km/h with both ends included: 4.9 and 60.1 are
        // refused.
        assertTrue(this.action.isSelectionPosition(position(40.4165, -3.7045, 90, 5)));
        assertTrue(this.action.isSelectionPosition(position(40.4165, -3.7045, 90, 60)));
        assertFalse(this.action.isSelectionPosition(position(40.4165, -3.7045, 90, 4.9F)));
        assertFalse(this.action.isSelectionPosition(position(40.4165, -3.7045, 90, 60.1F)));
        // The cancel area takes 25 km/h but not 61.
        assertTrue(this.action.isCancelPosition(position(40.4172, -3.7020, 90, 25)));
        assertFalse(this.action.isCancelPosition(position(40.4172, -3.7020, 90, 61)));
        // The activation area is not the cancel area
        assertFalse(this.action.isCancelPosition(position(40.4165, -3.7045, 90, 30)));

        // With a 30 s minimum, a command 29 s ago blocks both selection and cancel; one 31 s ago
        // lets selection through.
        this.action.minimumTimeBetweenActions = 30;
        Shared.hlastActionController.put("M1", System.currentTimeMillis() - 29000);
        assertFalse(this.action.isSelectionPosition(position(40.4165, -3.7045, 90, 30)));
        assertFalse(this.action.isCancelPosition(position(40.4172, -3.7020, 90, 25)));
        Shared.hlastActionController.put("M1", System.currentTimeMillis() - 31000);
        assertTrue(this.action.isSelectionPosition(position(40.4165, -3.7045, 90, 30)));

        // A controller that the start did not register is refused
        this.action.controller = "M2";
        assertFalse(this.action.isSelectionPosition(position(40.4165, -3.7045, 90, 30)));
    }

    @Test
    public void areaAndHeadingWithAndWithoutWrap() {
        // 100 m is the radius: 40.4175 lies 111 m north of the centre
        assertFalse(this.action.isSelectionPosition(position(40.4175, -3.7045, 90, 30)));
        // In the sample area a heading from 45 to 135 degrees, ends included, is accepted.
        assertTrue(this.action.isSelectionPosition(position(40.4165, -3.7045, 45, 30)));
        assertTrue(this.action.isSelectionPosition(position(40.4165, -3.7045, 135, 30)));
        assertFalse(this.action.isSelectionPosition(position(40.4165, -3.7045, 44, 30)));
        assertFalse(this.action.isSelectionPosition(position(40.4165, -3.7045, 136, 30)));

        // An angle1 above angle2 means a range through north: 350 to 10 takes 355, 5 and 10 but
        // not 180.
        this.action.activationArea.angle1 = 350;
        this.action.activationArea.angle2 = 10;
        assertTrue(this.action.isSelectionPosition(position(40.4165, -3.7045, 355, 30)));
        assertTrue(this.action.isSelectionPosition(position(40.4165, -3.7045, 5, 30)));
        assertTrue(this.action.isSelectionPosition(position(40.4165, -3.7045, 10, 30)));
        assertFalse(this.action.isSelectionPosition(position(40.4165, -3.7045, 180, 30)));
    }

    @Test
    public void scheduleMustCoverNow() {
        // With no scheduler entry, nothing is selected.
        this.action.lscheduler.clear();
        assertFalse(this.action.isSelectionPosition(position(40.4165, -3.7045, 90, 30)));

        ConfigurationBusActionScheduler scheduler = new ConfigurationBusActionScheduler();
        // DAY_OF_WEEK runs from 1 (Sunday) to 7, so this gives tomorrow: Monday 2 becomes 3 and
        // Saturday 7 becomes 1. An entry for another day does not cover now.
        scheduler.weekday = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) % 7 + 1;
        scheduler.endhour = 23;
        scheduler.endminutes = 59;
        this.action.lscheduler.add(scheduler);
        assertFalse(this.action.isSelectionPosition(position(40.4165, -3.7045, 90, 30)));

        // Today's weekday, up to 23:59, covers now, so selection passes.
        scheduler.weekday = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        assertTrue(this.action.isSelectionPosition(position(40.4165, -3.7045, 90, 30)));
    }

    /**
     * Feeds one DPS position through ControllerDPS.update, at the activation area's centre,
     * heading 90 at 30 km/h. Returns the bus priority then stored for the vehicle, or null if
     * there is none.
     */
    private static VehicleStatusBusPriority update(String vehicle, long timestamp) throws Exception {
        DPSPosition position = new DPSPosition();
        position.vehicle = vehicle;
        position.trackAngle = 90;
        position.latitude = 40.4165;
        position.longitude = -3.7045;
        position.speed = 30;
        position.timestamp = timestamp;
        // update is not public, so it is reached by reflection.
        Method update = ControllerDPS.class.getDeclaredMethod("update", DPSPosition.class, boolean.class);
        update.setAccessible(true);
        update.invoke(new ControllerDPS(configuration.detail.ldps.get(0)), position, true);
        return Shared.model.getDevice(vehicle).getDeviceStatus().busPriority;
    }

    @Test
    public void greenTimeIsClampedToMinimumAndMaximum() throws Exception {
        ConfigurationBusAction action = configuration.detail.lbus.get(0);
        action.K = 100;
        // This position is 138.9 m from the light, which is 16.7 s at 30 km/h. By K 100 that gives
        // 1667 s, cut to the 30 s maximum; by K 0.01 it gives 0.17 s, raised to the 5 s minimum.
        assertEquals(30, update("2001", System.currentTimeMillis()).greenTime);
        action.K = 0.01;
        assertEquals(5, update("2001", System.currentTimeMillis() + 1).greenTime);
        // Puts back the sample's K of 1.2.
        action.K = 1.2;
    }

    @Test
    public void positionTooOldForTheBusCheckGivesNoPriority() throws Exception {
        // A position 61 s old is stored but gets no bus priority, while one 59 s old gets one, so
        // the age limit lies between the two.
        assertNull(update("2002", System.currentTimeMillis() - 61000));
        assertEquals(-3.7045, Shared.model.getDevice("2002").getDeviceStatus().position.longitude, 0.0);
        assertNotNull(update("2002", System.currentTimeMillis() - 59000));
    }

    @Test
    public void keptBusPriorityIsRemovedAfterItsTime() throws Exception {
        // Marks the stored vehicle offline with status 7, so the update can be seen to clear both.
        Vehicle vehicle = (Vehicle) Shared.model.getDevice("3001");
        vehicle.setAlarm("alarm_offline", true, 0);
        vehicle.getDeviceStatus().status = 7;
        VehicleStatusBusPriority busPriority = new VehicleStatusBusPriority();
        busPriority.timestamp = System.currentTimeMillis() - 59000;
        // A bus priority that is passed in replaces the vehicle's, whatever its age.
        Shared.getModel().updateDevice(vehicle, new VehiclePosition(), busPriority);

        vehicle = (Vehicle) Shared.model.getDevice("3001");
        assertEquals(1, vehicle.getStatus());
        assertTrue(vehicle.getDeviceStatus().alarms.isEmpty());
        // With null, a priority 59 s old is kept and one 61 s old is removed, so the sample's time
        // to remove bus priority lies between the two.
        Shared.getModel().updateDevice(vehicle, new VehiclePosition(), null);
        assertNotNull(Shared.model.getDevice("3001").getDeviceStatus().busPriority);

        vehicle = (Vehicle) Shared.model.getDevice("3001");
        vehicle.getDeviceStatus().busPriority.timestamp = System.currentTimeMillis() - 61000;
        Shared.getModel().updateDevice(vehicle, new VehiclePosition(), null);
        assertNull(Shared.model.getDevice("3001").getDeviceStatus().busPriority);
    }
}
