package com.dordatix.telemetry.lib;

import android.content.Context;
import android.util.Log;

/**
 * A worker thread that generates the heartbeat events
 */
public class HeartbeatWorker implements Runnable {
    /**
     * Intervals are in milliseconds. The constructor and setInterval reject anything under
     * MIN_INTERVAL, such as 500.
     */
    public static final int MIN_INTERVAL = 1000; // 1 second
    public static final int DEFAULT_INTERVAL = 60000; // 60 seconds = 1 minute

    //
    // private members
    //
    private Context context;
    private LocationEngine engine;
    private LocationEvent.EventCode eventCode;
    private int interval;
    private boolean running = false;
    private volatile Thread thread = null;
    private DeviceStatusMonitor deviceMonitor = null;

    /**
     * Constructor of HeartbeatWorker
     *
     * @param context
     * @param engine
     * @param eventCode
     * @param interval
     */
    public HeartbeatWorker(Context context, LocationEngine engine, LocationEvent.EventCode eventCode, int interval) {
        if (eventCode == null)
            throw new IllegalArgumentException("eventCode cannot be null");
        if (interval < MIN_INTERVAL)
            throw new IllegalArgumentException("interval cannot be smaller than " + MIN_INTERVAL);
        this.context = context;
        this.engine = engine;
        this.eventCode = eventCode;
        this.interval = interval;
    }

    public LocationEvent.EventCode getEventCode() {
        // setEventCode accepts null, so the check is repeated here.
        if (eventCode == null)
            throw new IllegalArgumentException("eventCode cannot be null");
        return eventCode;
    }

    public void setEventCode(LocationEvent.EventCode eventCode) {
        this.eventCode = eventCode;
    }

    public int getInterval() {
        return interval;
    }

    public synchronized void setInterval(int interval) {
        if (interval < MIN_INTERVAL)
            throw new IllegalArgumentException("interval cannot be smaller than " + MIN_INTERVAL);
        this.interval = interval;
        if (thread != null) {
            // Interrupting the sleep makes the new interval apply at once. The loop runs a full
            // heartbeat cycle immediately and then sleeps for the new interval.
            thread.interrupt();
        }
    }

    public DeviceStatusMonitor getDeviceMonitor() {
        return deviceMonitor;
    }

    public void setDeviceMonitor(DeviceStatusMonitor deviceMonitor) {
        this.deviceMonitor = deviceMonitor;
    }

    /**
     * Start the heartbeat worker thread
     */
    public synchronized void start() {
        running = true;
        thread = new Thread(this);
        thread.start();
    }

    /**
     * Stop the heartbeat worker thread
     */
    public synchronized void stop() {
        // The thread is cleared before the interrupt, so the woken loop sees it is no longer the
        // current worker and exits after at most the cycle in progress.
        running = false;
        if (thread != null) {
            Thread old = thread;
            thread = null;
            old.interrupt();
        }
    }

    /**
     * Check if heartbeat worker thread is running
     *
     * @return
     */
    public boolean isRunning() {
        return running;
    }

    //
    // Runnable interface
    //

    @Override
    public void run() {
        Log.d("LocationService", "Heartbeat worker thread started");

        // reset watchdog timer
        engine.resetWatchdog();

        // wait one interval before the first heartbeat
        try {
            // An interrupt here ends the first wait early, and the loop starts at once.
            Thread.sleep(this.interval);
        } catch (InterruptedException e) {
        }

        // A later start() puts another thread in place, so this one ends even if running is
        // true again.
        while (thread == Thread.currentThread()) {
            // Each cycle runs in this order: battery, heartbeat event, speed event, watchdog,
            // device status. Only InterruptedException is caught, so any other exception from
            // these calls ends the thread.
            try {
                // check battery level
                engine.setBatteryLevel(getBatteryLevel());
                // trigger heartbeat event
                engine.triggerEvent(eventCode);
                // trigger speed event
                engine.triggerSpeedEvent();
                // check the watchdog
                engine.onWatchdog();
                // check device status
                if (deviceMonitor != null) {
                    deviceMonitor.monitor(context);
                }
                // sleep until next interval
                Log.i("LocationService", "Heartbeat worker sleeping for " + interval + " ms");
                Thread.sleep(this.interval);

            } catch (InterruptedException e) {
                // woken up by setInterval() or stop(), loop again while still the current worker
                Log.i("LocationService", "Heartbeat worker thread interrupted");
            }
        }

        Log.d("LocationService", "Heartbeat worker thread stopped");
    }

    /**
     * Get battery level
     *
     * @return
     */
    public float getBatteryLevel() {
        LocationService.batteryStatus.update(context);
        return LocationService.batteryStatus.getLevel();
    }
}
