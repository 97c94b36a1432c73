package com.dordatix.telemetry.lib;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Sends text frames to the event stream off the calling thread and reports to its handler. A frame
 * is one line of text over TCP: each write connects, sends its frame, then reads every frame the
 * other side answers until it closes. Writes from all connections go out one at a time, in order.
 *
 * The destination is a setting, the Java system properties telemetry.stream.host (default
 * 127.0.0.1) and telemetry.stream.port (default 7100).
 */
public class AsyncConnection {
	private static final String TAG = "AsyncConnection";
	private static final int TIMEOUT = 5000;

	private static final ExecutorService SENDER = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, TAG);
			thread.setDaemon(true);
			return thread;
		}
	});

	private ConnectionHandler handler;

	public AsyncConnection(ConnectionHandler handler) {
		this.handler = handler;
	}

	public void write(final String data) {
		SENDER.execute(new Runnable() {
			@Override
			public void run() {
				Socket socket = new Socket();
				try {
					socket.connect(new InetSocketAddress(System.getProperty("telemetry.stream.host", "127.0.0.1"),
							Integer.parseInt(System.getProperty("telemetry.stream.port", "7100"))), TIMEOUT);
					socket.setSoTimeout(TIMEOUT);
					handler.didConnect();

					Writer out = new OutputStreamWriter(socket.getOutputStream(), "UTF-8");
					out.write(data + "\n");
					out.flush();
					socket.shutdownOutput();

					BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
					String frame;
					while ((frame = in.readLine()) != null) {
						handler.didReceiveData(frame);
					}
					socket.close();
					handler.didDisconnect(null);
				} catch (Exception e) {
					Log.d(TAG, "Stream connection failed: " + e.getMessage());
					try { socket.close(); } catch (Exception e2) {}
					handler.didDisconnect(e);
				}
			}
		});
	}
}
