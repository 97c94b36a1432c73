package com.dordatix.telemetry.api;

/**
 * Thrown when attempting to process a trip that does not exist.
 */
public class TripNotFoundException extends RuntimeException {

	/**
	 * Throwable is Serializable; a fixed id keeps the serialized form stable across recompiles.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Standard runtime exception. 
	 */
	public TripNotFoundException() {
		super();
	}
	
	/**
	 * Standard runtime exception with message. 
	 */
	public TripNotFoundException(final String message) {
		super(message);
	}
	
}
