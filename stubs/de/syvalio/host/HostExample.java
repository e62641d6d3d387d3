package de.syvalio.host;

import de.syvalio.db.V6;
import de.syvalio.db.util.WUFIBaseFrame;
import de.syvalio.util.FindPath;

import java.awt.Window;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * Plays the part of the native host program (WUFI), which is not rebuilt here: it calls the API {@link V6} the way the
 * host does, prints the language and coefficient lists, and opens the material database, the construction database
 * (both in select mode) and the material editor one after the other, each once the previous window is closed.
 * <p>
 * Arguments: {@code [language [unit [version [material.xml]]]]}, default 1 (English), 0 (SI), 0 (Pro). Without a
 * material file the editor gets the material chosen in the material database, which {@code -DDEBUGXML=true} writes to
 * {@code wufimaterial-set.xml} in the private user folder, as it does with every result.
 */
public final class HostExample {

    private HostExample() {
    }

    public static void main(final String[] args) throws Exception {
        final int language = args.length > 0 ? Integer.parseInt(args[0]) : 1;
        final int unit = args.length > 1 ? Integer.parseInt(args[1]) : 0;
        final int version = args.length > 2 ? Integer.parseInt(args[2]) : 0;
        final JFrame owner = new JFrame("host");

        V6.initialize(owner, null, language, unit, version);
        System.out.println("version " + V6.getVersion());
        for (int i = 0; i < V6.getNumberOfLanguages(); i++) {
            System.out.println("language " + V6.getLanguageId(i) + ": " + V6.getLanguage(i, language));
        }
        for (int i = 0; i < V6.getNoOfDrivRainCoeff(); i++) {
            System.out.println("driving rain " + V6.getDrivRainCoeffId(i) + " " + V6.getDrivRainCoeffDesc(i, unit)
                    + ": R1 " + V6.getDrivRainCoeffR1(i) + ", R2 " + V6.getDrivRainCoeffR2(i));
        }
        for (int i = 0; i < V6.getNoOfHeatTransfer(); i++) {
            System.out.println("heat transfer " + V6.getHeatTransferId(i) + " " + V6.getHeatTransferDesc(i)
                    + ": exterior " + heatTransfer(i, true) + "; interior " + heatTransfer(i, false));
        }
        for (final boolean exterior : new boolean[]{true, false}) {
            for (int i = 0; i < V6.getNoOfSdValue(exterior); i++) {
                System.out.println((exterior ? "exterior" : "interior") + " sd " + V6.getSdValueId(i, exterior) + " "
                        + V6.getSdValueDesc(i, exterior) + ": " + V6.getSdValue(i, exterior));
            }
        }
        for (int i = 0; i < V6.getNoOfReflectionShort(); i++) {
            System.out.println("reflection " + V6.getReflectionShortId(i) + " " + V6.getReflectionShortDesc(i) + ": "
                    + V6.getReflectionShort(i));
        }
        for (int i = 0; i < V6.getNoOfAbsEm(); i++) {
            System.out.println("absorption/emission " + V6.getAbsEmId(i) + " " + V6.getAbsEmDesc(i) + ": "
                    + V6.getAbsorption(i) + " / " + V6.getEmission(i));
        }
        for (int i = 0; i < V6.getNoOfRainLoad(); i++) {
            System.out.println("rain load " + V6.getRainLoadId(i) + " " + V6.getRainLoadDesc(i) + ": " + V6.getRainLoad(i));
        }
        for (int i = 0; i < V6.getNoOfAbsEmShad(); i++) {
            System.out.println("shading " + V6.getAbsEmShadId(i) + " " + V6.getAbsEmShadDesc(i) + " ("
                    + V6.getAbsEmShadToolTip(i) + "): " + V6.getAbsorptionShad(i) + " / " + V6.getEmissionShad(i));
        }

        V6.showmdb(owner, 0, true);
        waitUntilClosed();
        // read before the construction result takes the same file
        final Path xml = args.length > 3 ? Paths.get(args[3]) : FindPath.getPrivateWufiUserPath().resolve("wufimaterial-set.xml");
        final String material = Files.exists(xml) ? new String(Files.readAllBytes(xml), StandardCharsets.UTF_8) : null;
        V6.showcdb(owner, 0, true);
        waitUntilClosed();
        if (material != null) {
            V6.editMaterial(owner, 0, material);
            waitUntilClosed();
        }
        V6.closeDB();
        System.exit(0);
    }

    private static String heatTransfer(final int i, final boolean exterior) {
        return "alpha " + V6.getHeatTransfer(i, exterior) + ", radiant " + V6.getHeatTransferRadiant(i, exterior)
                + ", resistance " + V6.getHeatTransferResistance(i, exterior) + ", rain "
                + V6.getHeatTransferIsRainRelevant(i, exterior);
    }

    // the native host waits in V6.block; here the example waits until the window it opened is shown and hidden again
    private static void waitUntilClosed() throws InterruptedException, InvocationTargetException {
        while (!isWindowShown()) {
            Thread.sleep(200);
        }
        while (isWindowShown()) {
            Thread.sleep(200);
        }
        // the result listener hides the window before it hands on the result, in the same event: let that event end
        SwingUtilities.invokeAndWait(() -> { });
    }

    private static boolean isWindowShown() {
        return Arrays.stream(Window.getWindows()).anyMatch(w -> w instanceof WUFIBaseFrame && w.isVisible());
    }
}
