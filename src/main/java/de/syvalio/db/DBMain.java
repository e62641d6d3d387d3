/*
 * Command-line launcher that starts one of the three tools, chosen by a single argument.
 */
package de.syvalio.db;

public final class DBMain {

  private DBMain() {
  }

  public static void main(final String[] args) {
    if (args.length == 1) {
      // Matching ignores case; any other word throws IllegalStateException, and a wrong argument
      // count only prints the usage text.
      switch (args[0].toLowerCase()) {
        case "material":
          new DBMatMain();
          break;
        case "construction":
          new DBConsMain();
          break;
        case "layers":
          new LayerMain();
          break;
        default:
          throw new IllegalStateException("unknown class");
      }
    } else {
      System.err.println("Usage: call with parameter "
          + "material or construction or layers"
      );
    }
  }

}
