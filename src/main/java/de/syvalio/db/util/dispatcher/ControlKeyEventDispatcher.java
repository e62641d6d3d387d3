/*
 * Records whether Control is held and whether a chosen key went down, from key events with a
 * defined key code, so callers can poll isKeyPressed.
 */
package de.syvalio.db.util.dispatcher;

import java.awt.event.KeyEvent;

public class ControlKeyEventDispatcher implements KeyDispatcher {
	private boolean ctrlPressed;
	private boolean keyPressed;

	private final int keyEventKey;
	private final boolean noKey;

	public ControlKeyEventDispatcher(final int keyEventKey) {
		this.keyEventKey = keyEventKey;
		this.noKey = false;
	}

	public ControlKeyEventDispatcher() {
		this.keyEventKey = -1;
		this.noKey = true;
	}

	@Override
	public boolean dispatchKeyEvent(final KeyEvent e) {
		if (e.getKeyCode() != KeyEvent.VK_UNDEFINED) {
			this.ctrlPressed = e.isControlDown();

			if (e.getKeyChar() != KeyEvent.CHAR_UNDEFINED) {
				// Releasing this key or pressing another one clears the flag; events with no
				// character leave it unchanged.
				this.keyPressed = e.getKeyCode() == this.keyEventKey && e.getID() == KeyEvent.KEY_PRESSED;
			}
		}
		return false;
	}

	@Override
	public boolean isKeyPressed() {
		// Without a key code, Control alone is enough.
		return this.ctrlPressed && (this.noKey || this.keyPressed);
	}
}
