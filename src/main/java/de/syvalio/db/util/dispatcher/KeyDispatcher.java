/*
 * A key event dispatcher that can also report whether its key combination is down.
 */
package de.syvalio.db.util.dispatcher;

import java.awt.KeyEventDispatcher;

public interface KeyDispatcher extends KeyEventDispatcher {
	public boolean isKeyPressed();
}
