/*
 * Tracks Shift the same way the Control dispatcher tracks Control, plus whether a chosen key went
 * down, from key events with a defined key code, and logs at debug level whenever Shift is held.
 */
package de.syvalio.db.util.dispatcher;

import java.awt.event.KeyEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ShiftKeyEventDispatcher implements KeyDispatcher {
	private static final Logger logger = LoggerFactory.getLogger(ShiftKeyEventDispatcher.class);

	private boolean shiftPressed;
	private boolean keyPressed;

	private final int keyEventKey;
	private final boolean noKey;

	public ShiftKeyEventDispatcher(final int keyEventKey) {
		this.keyEventKey = keyEventKey;
		this.noKey = false;
	}

	public ShiftKeyEventDispatcher() {
		this.keyEventKey = -1;
		this.noKey = true;
	}

	@Override
	public boolean dispatchKeyEvent(final KeyEvent e) {
		if (e.getKeyCode() != KeyEvent.VK_UNDEFINED) {
			this.shiftPressed = e.isShiftDown();

			if (this.shiftPressed) {
				ShiftKeyEventDispatcher.logger.debug("shiftPressed");
			}

			if (e.getKeyChar() != KeyEvent.CHAR_UNDEFINED) {
				this.keyPressed = e.getKeyCode() == this.keyEventKey && e.getID() == KeyEvent.KEY_PRESSED;
			}
		}
		// Returning false lets the event carry on to its normal target instead of being consumed
		// here.
		return false;
	}

	@Override
	public boolean isKeyPressed() {
		// The no-argument constructor sets noKey, so Shift alone counts.
		return this.shiftPressed && (this.noKey || this.keyPressed);
	}
}
