package com.dordatix.telemetry.lib;

/**
 * Trip transmission observer
 * 
 */
public interface ITripTransmissionObserver {

	/**
	 * Callback for processing a trip. This gives a chance to modify data
	 * about a trip right before it gets transmitted.
	 * 
	 * @param trip
	 */
	void onTripProcess(Trip trip);

	/**
	 * Callback for successful transmission of a trip. This gives a chance
	 * to perform various actions like closing the trip and deleting its
	 * headers and events data from the database.
	 * 
	 * @param trip
	 * @param response
	 */
	void onTransmissionSuccess(Trip trip, String response);
	
	/**
	 * Callback for failed transmission of a trip. This gives a chance
	 * to perform some actions related to the failed transmission.
	 * 
	 * @param trip
	 * @param message
	 * @param cause
	*/
	void onTransmissionFailure(Trip trip, String message, Exception cause);
}
