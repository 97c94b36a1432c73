package com.dordatix.telemetry.lib;

import static org.junit.Assert.assertEquals;

import com.dordatix.telemetry.lib.LocationEvent.EventCode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

/** The engine's rules, fed one GPS fix a second (speeds in km/h). */
@RunWith(RobolectricTestRunner.class)
public class LocationEngineTest {

    private final List<EventCode> events = new ArrayList<>();
    private final ConfigurationProfile profile = new ConfigurationProfile();
    private final LocationEngine engine = new LocationEngine();
    private long time = System.currentTimeMillis();
    private double latitude = 45.5;

    @Before
    public void setUp() {
        engine.setProfile(profile);
        engine.addLocationEventObserver(new ILocationEventObserver() {
            @Override
            public void onLocationEvent(LocationEvent event) {
                events.add(event.getCode());
            }
        });
        engine.gpsFixAcquired(8, 1);
    }

    private void fix(float speed, float heading) {
        time += 1000;
        latitude += speed / 3.6 / 111195;
        engine.updatePosition(System.currentTimeMillis(), new Date(time), latitude, -73.6, 0, speed, heading);
    }

    private List<EventCode> only(EventCode... codes) {
        List<EventCode> kept = new ArrayList<>();
        for (EventCode code : events) {
            if (List.of(codes).contains(code)) {
                kept.add(code);
            }
        }
        return kept;
    }

    @Test
    public void movementNeedsSpeedHeldPastEachDelay() {
        profile.setMovementStop(2);
        fix(0, 90);
        fix(0, 90);
        // A jolt: 15 then 40 km/h (a hard acceleration, held back while starting), then walking pace.
        fix(15, 90);
        fix(40, 90);
        fix(5, 90);
        assertEquals(List.of(), events);

        // Above 10 km/h for 4 s (more than the 3 s start delay), then below for 3 s (more than 2 s).
        for (int i = 0; i < 5; i++) {
            fix(30, 90);
        }
        assertEquals(List.of(EventCode.MOVEMENT_START), only(EventCode.MOVEMENT_START, EventCode.MOVEMENT_STOP));
        // 5 to 30 km/h while starting is let out once moving.
        assertEquals(List.of(EventCode.ACCELERATION), only(EventCode.ACCELERATION));
        fix(0, 90);
        fix(0, 90);
        fix(0, 90);
        assertEquals(List.of(EventCode.MOVEMENT_START), only(EventCode.MOVEMENT_START, EventCode.MOVEMENT_STOP));
        fix(0, 90);
        assertEquals(List.of(EventCode.MOVEMENT_START, EventCode.MOVEMENT_STOP), only(EventCode.MOVEMENT_START, EventCode.MOVEMENT_STOP));
        assertEquals(0.0, engine.getSpeed(), 0);
    }

    @Test
    public void headingChangeOnlyOnARealTurn() {
        profile.setDirectionChange(30);
        // Straight east from the start, a turn to 350, then across north.
        for (float heading : new float[] {90, 90, 90, 90, 90, 90, 350, 354, 358, 4, 8, 12}) {
            fix(30, heading);
        }
        assertEquals(List.of(EventCode.HEADING_CHANGE), only(EventCode.HEADING_CHANGE));
    }

    @Test
    public void accelerationAndBrakingUseTheirOwnThresholds() {
        profile.setAcceleration(20);
        profile.setBraking(5);
        // Rates are taken against the fix 2 s before: +5 and -8 km/h/s, then +23 km/h/s.
        for (float speed : new float[] {50, 50, 50, 50, 50, 55, 60, 60, 52, 44, 44, 44, 67, 90, 90}) {
            fix(speed, 90);
        }
        assertEquals(List.of(EventCode.DECELERATION, EventCode.ACCELERATION), only(EventCode.ACCELERATION, EventCode.DECELERATION));
    }

    @Test
    public void equalPointsAreOneKey() {
        assertEquals(1, new HashSet<>(List.of(new Point(45.5, -73.6), new Point(45.5, -73.6))).size());
    }

    @Test
    public void distanceIsTheSameOnBothSidesOfTheEquator() {
        assertEquals(Point.distance(45, 2, 45.01, 2.01), Point.distance(-45, 2, -45.01, 2.01), 1e-9);
    }
}
