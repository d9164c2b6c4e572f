/*
 * Single-method callback taking a boolean that turns the implementer's esmaecer state on or off.
 */
package com.obvavo.app;

public interface Esmaecable {
	void onEsmaecer(boolean esmaecer);
}
