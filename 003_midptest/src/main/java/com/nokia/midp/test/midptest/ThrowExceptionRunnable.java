/*
 * Throws the stored RuntimeException from run, on whatever thread executes it.
 */
package com.nokia.midp.test.midptest;

class ThrowExceptionRunnable implements Runnable {
	RuntimeException t;
	
	public ThrowExceptionRunnable(RuntimeException t) {
		this.t = t;
	}
	
	public void run() {
		throw t;
	}
}
