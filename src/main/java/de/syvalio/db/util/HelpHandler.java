/*
 * Window listener that sends F1 presses to the CHM help while its window has focus, and sets the
 * help topic to the given map id on each focus gain. One static dispatcher is shared by all
 * instances. Gaining focus re-registers it, and losing focus removes it.
 */
package de.syvalio.db.util;

import de.syvalio.db.V6;

import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class HelpHandler extends WindowAdapter {

  private final static KeyEventDispatcher keyEventDispatcher = new KeyEventDispatcher() {

    @Override
    public boolean dispatchKeyEvent(KeyEvent e) {
      if (e.getID() == KeyEvent.KEY_PRESSED && e.getKeyCode() == KeyEvent.VK_F1) {
        e.consume();
        V6.callCHMHelp();
      }
      // The event is consumed but false is returned, so dispatch goes on past this dispatcher.
      return false;
    }

  };

  private final int mapID;

  public HelpHandler(final int mapID) {
    this.mapID = mapID;
  }

  @Override
  public void windowGainedFocus(final WindowEvent e) {
    super.windowGainedFocus(e);
    final KeyboardFocusManager currentKeyboardFocusManager = KeyboardFocusManager.getCurrentKeyboardFocusManager();
    // Removing before adding leaves a single registration even when focus is gained repeatedly
    // without a loss in between.
    currentKeyboardFocusManager.removeKeyEventDispatcher(keyEventDispatcher);
    currentKeyboardFocusManager.addKeyEventDispatcher(keyEventDispatcher);
    V6.setHelpTopic(mapID);
  }

  @Override
  public void windowLostFocus(final WindowEvent e) {
    super.windowLostFocus(e);
    final KeyboardFocusManager currentKeyboardFocusManager = KeyboardFocusManager.getCurrentKeyboardFocusManager();
    currentKeyboardFocusManager.removeKeyEventDispatcher(keyEventDispatcher);
  }

}
