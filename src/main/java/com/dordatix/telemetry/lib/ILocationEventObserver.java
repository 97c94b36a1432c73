package com.dordatix.telemetry.lib;

/**
 * Observer the location events
 *
 */
public interface ILocationEventObserver {
    /**
     * Called once per event; the event's code tells the types apart.
     */
    public void onLocationEvent(LocationEvent locationEvent);
}
