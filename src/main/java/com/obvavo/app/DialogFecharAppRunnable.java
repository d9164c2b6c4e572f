/*
 * Holds a DialogFecharApp reference, while its run method does nothing at all.
 */
package com.obvavo.app;

class DialogFecharAppRunnable implements Runnable {
		
		final DialogFecharApp dialogFecharApp;

		DialogFecharAppRunnable(final DialogFecharApp dialogFecharApp) {
			this.dialogFecharApp = dialogFecharApp;
		}

		@Override
		public void run() {
		}
	}
