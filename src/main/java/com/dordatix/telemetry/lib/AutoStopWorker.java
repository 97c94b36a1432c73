package com.dordatix.telemetry.lib;

import android.util.Log;

import com.dordatix.telemetry.api.ITripController;

/**
 * Thread worker that monitors when we have auto-stop conditions.
 * 
 * @see LocationService
 */
public class AutoStopWorker implements Runnable {
	private static final String TAG = "AutoStopWorker";

	private volatile Thread thread = null;
	private LocationService parent;
	private int delay;
	
	private boolean running = false;
	private boolean movementStopDetected = false;
	
	/**
	 * Creates an AutoStopWorker that waits for the specified amount of time (in milliseconds).
	 */
	public AutoStopWorker(LocationService parent, int delay) {
		this.parent = parent;
		this.delay = delay;
	}

	public int getDelay() {
		return delay;
	}

	public void setDelay(int delay) {
		this.delay = delay;
	}

	public boolean isMovementStopDetected() {
		return movementStopDetected;
	}

	public synchronized boolean isRunning() {
		return running;
	}

	/**
	 * Starts the timer.  If timer is already started with a different movementStopDetected value,
	 * then it should not run twice, but will be upgraded to detect movement-based Stop
	 * conditions.
	 */
	public synchronized void start(boolean movementStopDetected) {
		// At most one worker thread runs at a time. A second call never restarts the countdown or
		// clears movementStopDetected; it can only change that flag from false to true.
		if(!running) {
			this.movementStopDetected = movementStopDetected;
			running = true;
			thread = new Thread(this);
			thread.start();
		}
		// catch special case where timer might have already started, but is not capturing 
		// movement-based autostop and is now being asked to capture it, so we avoid
		// creating/starting a new timer.
		else if(movementStopDetected) {
			this.movementStopDetected = true;
		}
	}
	
	public synchronized void stop() {
		// we signal the thread to stop working.
		running = false;
		
		if(thread != null) {
			Thread old = thread;
			thread = null;
			old.interrupt();
		}
	}
	
	@Override
	public void run() {
		// The delay is read once per thread, so setDelay only affects the next start.
		long curDelay = delay;
		long tstamp = System.currentTimeMillis();
		
		// The loop ends once stop() or a later start() has put another thread in its place.
		while(thread == Thread.currentThread()) {
			try {
				Log.i(TAG, "AutoStopWorker started with delay " + curDelay);
				// Wait for the remaining auto-stop delay.
				tstamp = System.currentTimeMillis();
				// stop() clears thread before interrupting this sleep, so the loop then exits
				// without firing.
				Thread.sleep(curDelay);
				
				// we only signal if the thread has not terminated.
				if(thread == Thread.currentThread()) {
					// verify that we haven't already stopped before firing off the event.
					// it could happen that the event isn't stopped by the time that we expire,
					// so we do a sanity check before we fire the event.
					if(parent.getController().getStatus() != ITripController.ControllerStatus.STOPPED) {
						Log.i(TAG, "Triggering auto-stop event");
						parent.onAutoStopDetected();
					}

					// Clearing running and thread ends the loop and lets start() launch a new
					// worker; a worker started meanwhile keeps its own.
					synchronized(this) {
						if(thread == Thread.currentThread()) {
							running = false;
							thread = null;
						}
					}
				}
			} catch(InterruptedException e) {
				Log.i(TAG, "AutoStopWorker interrupted");
				
				// If still running, subtract the time already waited from the remaining delay.
				if(thread == Thread.currentThread()) {
					long delta = System.currentTimeMillis() - tstamp;
					// Resumes with the time left. For example, a delay of 180000 interrupted after
					// 60000 sleeps 120000 more.
					curDelay -= delta;
					
					// Delay must have expired when we were asked it to
					// wait again.
					if(curDelay <= 0) {
						if(parent.getController().getStatus() != ITripController.ControllerStatus.STOPPED) {
							Log.i(TAG, "Triggering auto-stop event");
							parent.onAutoStopDetected();
						}
						
						synchronized(this) {
							if(thread == Thread.currentThread()) {
								running = false;
								thread = null;
							}
						}
					}
				}
			}
		}
	}


}
