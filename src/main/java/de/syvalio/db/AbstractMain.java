/*
 * Shared startup for the Swing tools: the look and feel is set once when the class loads, and each
 * constructor picks a locale, initialises the translator with the MaterialDB bundle, then queues
 * the subclass's window code.
 */
package de.syvalio.db;

import de.syvalio.db.global.Global;
import de.syvalio.db.util.FrameHelper;
import de.syvalio.gui.translation.Translator;
import de.syvalio.util.WufiLanguage;

import java.util.Locale;

import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractMain {
  protected static final Logger logger = LoggerFactory.getLogger(AbstractMain.class);

  static {
    FrameHelper.initLookAndFeel();
  }

  public AbstractMain() {
    Locale locale;
    // ENGLISH and GERMAN map to fixed locales; any other language falls back to the JVM default
    // locale.
    if (Global.LANGUAGE == WufiLanguage.ENGLISH) {
      locale = Locale.ENGLISH;
    } else if (Global.LANGUAGE == WufiLanguage.GERMAN) {
      locale = Locale.GERMAN;
    } else {
      locale = Locale.getDefault();
    }
    Translator.initTranslator("de.syvalio.db.resources.MaterialDB", locale);

    // Queued with invokeLater, so createAndShowGUI runs on the event thread after the translator
    // is ready and after the subclass constructor has returned.
    SwingUtilities.invokeLater(new Runnable() {
      @Override
      public void run() {
        createAndShowGUI();
      }
    });
  }

  protected abstract void createAndShowGUI();

}
