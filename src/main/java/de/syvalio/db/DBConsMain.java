/*
 * Opens the construction database window: on the event thread it builds a DBConsFrame on the
 * shared connection, attaches a ConstructionListener, sizes the frame from Global and shows it
 * centred.
 */
package de.syvalio.db;

import de.syvalio.db.global.DBConnection;
import de.syvalio.db.global.Global;
import de.syvalio.db.gui.DBConsFrame;
import de.syvalio.db.listeners.ConstructionListener;

import java.awt.Dimension;

import javax.swing.JFrame;

public class DBConsMain extends AbstractMain {

  @Override
  protected void createAndShowGUI() {
    final DBConnection dbConnection = DBConnection.getInstance();

    final DBConsFrame frame = new DBConsFrame(new JFrame(), dbConnection);
    frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
    frame.setDefaultCloseHandler();

    // The listener gets a supplier for this frame plus the same connection instance the frame
    // uses.
    frame.setSelectionMode(false, new ConstructionListener(() -> frame, dbConnection));

    // Called before FRAME_WIDTH and FRAME_HEIGHT are read for the preferred size.
    Global.setFrameSize();
    frame.setPreferredSize(new Dimension(Global.FRAME_WIDTH, Global.FRAME_HEIGHT));
    frame.pack();

    // Center of screen
    frame.setLocationRelativeTo(null);

    // focus on first panel
    frame.requestDefaultFocus();

    frame.setVisible(true);
  }

  public static void main(String[] args) {
    new DBConsMain();
  }
}
