package com.dordatix.telemetry.lib;

import android.util.Log;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * Sends Message as one UDP datagram (UTF-8 text); no answer is read. A failure is only logged.
 *
 * The destination is a setting, the Java system properties telemetry.udp.host (default 127.0.0.1)
 * and telemetry.udp.port (default 7101).
 */
public class UDP_Client {
	private static final String TAG = "UDP_Client";

	public String Message;

	public void sendMessage() {
		DatagramSocket socket = null;
		try {
			byte[] data = Message.getBytes("UTF-8");
			InetAddress host = InetAddress.getByName(System.getProperty("telemetry.udp.host", "127.0.0.1"));
			int port = Integer.parseInt(System.getProperty("telemetry.udp.port", "7101"));
			socket = new DatagramSocket();
			socket.send(new DatagramPacket(data, data.length, host, port));
		} catch (Exception e) {
			Log.e(TAG, "Failed to send message", e);
		} finally {
			if (socket != null) {
				socket.close();
			}
		}
	}
}
