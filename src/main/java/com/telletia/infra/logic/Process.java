package com.telletia.infra.logic;

/**
 * A thread that waits for posted flags. wakeUp(flag) latches the flag, so one posted before
 * waitFor is not lost; waitFor(mask) returns true once a flag in mask is posted and clears the
 * matched flags. killProcess wakes every waiter, and waitFor then returns false.
 */
public class Process extends Thread {

	protected volatile boolean isKillProcess;
	private final Object flagLock = new Object();
	private int flags;

	public Process(String threadName) {
		super(threadName);
	}

	public boolean waitFor(int flagMask) {
		synchronized (flagLock) {
			while (!isKillProcess && (flags & flagMask) == 0) {
				try {
					flagLock.wait();
				} catch (InterruptedException e) {
					// checked again by the loop
				}
			}
			if (isKillProcess) return false;
			flags &= ~flagMask;
			return true;
		}
	}

	public void wakeUp(int flag) {
		synchronized (flagLock) {
			flags |= flag;
			flagLock.notifyAll();
		}
	}

	/**
	 * Runs executeKill() once, on the caller's thread. With interrupt set the thread is also
	 * interrupted, to break out of sleeps and blocking calls.
	 */
	public void killProcess(boolean interrupt) {
		synchronized (flagLock) {
			if (isKillProcess) return;
			isKillProcess = true;
			flagLock.notifyAll();
		}
		if (interrupt) interrupt();
		executeKill();
	}

	protected void executeKill() {
	}
}
