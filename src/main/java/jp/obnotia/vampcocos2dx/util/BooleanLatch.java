/*
 * Hands one boolean from one thread to another: the first setResult stores it and wakes the
 * waiter, later calls are ignored, and await blocks until it is set.
 */
package jp.obnotia.vampcocos2dx.util;

public final class BooleanLatch {

	private boolean result = false;
	private boolean done = false;
	private boolean waiting = false;

	public synchronized void setResult(boolean result) {

		if (done) {
			return;
		}
		this.result = result;
		done = true;
		if (waiting) {
			notifyAll();
		}
	}

	public synchronized boolean getResult() {
		return result;
	}

	public synchronized void await() {

		try {
			if (!done) {
				waiting = true;
				wait();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
}
