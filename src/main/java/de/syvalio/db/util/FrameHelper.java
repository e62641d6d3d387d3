/*
 * Sets the Swing look and feel when the class loads, then builds and shows application frames.
 * initGUI loads the translation bundle, creates the frame from the supplier, sets up close
 * handling, size and position, and returns it. showGUI then focuses, places and shows that frame.
 * Any call to either static method first runs the static initializer, so the look and feel is in
 * place before the supplier builds a frame.
 */
package de.syvalio.db.util;

import com.jgoodies.looks.Options;
import com.jgoodies.looks.plastic.PlasticLookAndFeel;
import com.jgoodies.looks.plastic.theme.LightGray;

import de.syvalio.db.V6;
import de.syvalio.db.global.Global;
import de.syvalio.db.gui.DBConsFrame;
import de.syvalio.db.gui.DBMatFrame;
import de.syvalio.gui.translation.Translator;
import de.syvalio.gui.util.GuiUtil;
import de.syvalio.gui.util.JGoodiesPatcher;

import java.awt.Dimension;
import java.util.Locale;
import java.util.function.Supplier;

import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.WindowConstants;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class FrameHelper {

  private static final Logger logger = LoggerFactory.getLogger(FrameHelper.class);


  static {
    initLookAndFeel();
  }

  public static void initLookAndFeel() {
    try {
      // On Java 1.8 the JGoodies Windows look is applied only when the swing.defaultlaf property
      // is unset; other versions use the system look and feel. Errors are logged, not thrown, and
      // leave the current look in place.
      if(System.getProperty("java.version").startsWith("1.8")) {
        // On Java 1.8 the JGoodies look and feel is used
        final String defaultLookAndFeel = System.getProperty("swing.defaultlaf");
        if (defaultLookAndFeel == null) {
          JGoodiesPatcher.looks();

          UIManager.setLookAndFeel("com.jgoodies.looks.windows.WindowsLookAndFeel");
          PlasticLookAndFeel.setPlasticTheme(new LightGray());
          Options.setPopupDropShadowEnabled(false);
        }
      } else {
        UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
      }
    } catch (UnsupportedLookAndFeelException | ClassNotFoundException | InstantiationException | IllegalAccessException e) {
      logger.error(e.getMessage(), e);
    }
  }

  private FrameHelper() {
  }

  public static <T extends WUFIBaseFrame<?>> T initGUI(final Supplier<T> supplier) {
    Translator.initTranslator("de.syvalio.db.resources.MaterialDB", Locale.getDefault());

    final T frame = supplier.get();

    // A null from the supplier is passed back unchanged, with no frame set up.
    if (frame == null) {
      return null;
    }

    // Closing hides the frame rather than disposing it, so the same instance can be shown again.
    frame.setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
    frame.setDefaultCloseHandler();
    if (frame instanceof DBMatFrame || frame instanceof DBConsFrame) {
      // Only these two frame types get the fixed preferred size; all others take the size computed
      // by pack.
      frame.setPreferredSize(new Dimension(Global.FRAME_WIDTH, Global.FRAME_HEIGHT));
    }
    frame.pack();
    frame.setLocationRelativeTo(null);

    return frame;
  }

  public static void showGUI(final WUFIBaseFrame frame) {
    frame.requestDefaultFocus();
    GuiUtil.adjustScreen(V6.getMonitorNumber(), frame);
    V6.doBlock(true);
    final boolean alwaysOnTop = frame.isAlwaysOnTop();
    // Flips the always-on-top flag and back before showing, so the final setting equals the
    // original one.
    frame.setAlwaysOnTop(!alwaysOnTop);
    frame.setAlwaysOnTop(alwaysOnTop);
    frame.setVisible(true);
  }

}
