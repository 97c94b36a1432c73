/*
 * Declares the contract of a trip controller: lifecycle calls that move it between the
 * ControllerStatus values, live readings such as distance, speed and heading, access to stored
 * trips and their sending, and setters for custom fields and identifiers. The lifecycle methods
 * and setProfile declare IllegalStateException, an unchecked exception, so callers are not forced
 * to catch it.
 */
package com.dordatix.telemetry.api;

import com.dordatix.telemetry.lib.ConfigurationProfile;
import com.dordatix.telemetry.lib.Trip;

import java.util.List;

public interface ITripController {
	public enum ControllerStatus {
		STOPPED, STARTED, PAUSED
	};

	/**
	 * Eight compass points, with direction_UNKNOWN as a ninth value outside them.
	 */
	public enum CardinalHeading {
		direction_N, direction_NE, direction_E, direction_SE, direction_S, direction_SW, direction_W, direction_NW, direction_UNKNOWN
	};

	public String startTrip() throws IllegalStateException;

	public void stopTrip() throws IllegalStateException;

	public void pauseTrip() throws IllegalStateException;

	public void resumeTrip() throws IllegalStateException;

	public boolean disableDebugMode(String command);

	public boolean enableDebugMode();

	public float getDistance();

	public long getDuration();

	public float getHeading();

	public float getSpeed();

	public ControllerStatus getStatus();

	public Trip getTrip(String id, boolean includesLocation);

	/**
	 * TripNotFoundException extends RuntimeException, so the throws clause documents the case
	 * without forcing a catch.
	 */
	public boolean sendTrip(String id) throws TripNotFoundException;

	public boolean sendTrips();

	public void setProfile(ConfigurationProfile newProfile) throws IllegalStateException;

	public long getTripTime();

	public List<Trip> listTrips();

	public void setCurrentTripCustomField(String field, String value);

	public String getCurrentTripId();

	public String getCurrentTripCustomField(String field);

	public void removeCurrentTripCustomField(String field);

	public void setCustomField(String field, String value);

	public void removeCustomField(String field);
	
	public void setUserToken(String token);

	public void setUserId(String id);

	public void setDeviceId(String id);

	public CardinalHeading getCardinalHeading();

	public void googlePlayIssueResolved();
}
