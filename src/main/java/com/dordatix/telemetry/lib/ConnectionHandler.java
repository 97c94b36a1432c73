package com.dordatix.telemetry.lib;

/**
 * Handles various connection events including new data frames and connection.
 *
 */
public interface ConnectionHandler {
	/**
	 * Fired when a connection is established.
	 */
	public void didConnect();
	
	/**
	 * Fired when a connection is lost.
	 * 
	 * @param e the cause of the disconnect
	 */
	public void didDisconnect(Exception e);
	
	/**
	 * Fired when a new data frame arrives.
	 * 
	 * @param frame the received data
	 */
	public void didReceiveData(String frame);
}
