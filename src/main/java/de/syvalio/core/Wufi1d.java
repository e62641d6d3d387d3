/*
 * Runs a caller's consumer against a fresh WUFI1dCore and always closes its context afterwards;
 * any Exception the consumer throws is logged, not rethrown.
 */
package de.syvalio.core;

import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class Wufi1d {

  private static final Logger logger = LoggerFactory.getLogger(Wufi1d.class);

  private Wufi1d() {
  }

  public static void core(final Consumer<Core>  consumer) {
    final WUFI1dCore core = new WUFI1dCore();

    try {
      consumer.accept(core);
    } catch (Exception e) {
      logger.error(e.getMessage(), e);
    } finally {
      core.close();
    }
  }

}
