/*
 * Static bridge between a native host and the Swing database GUI. Native methods block the host,
 * report a monitor number, take result XML and open help, while the public static methods set
 * language, units and connection, open the material and construction frames, and list coefficient
 * catalogues by index. The frames are cached in static fields tied to one owner window, and a new
 * owner or unit drops them so the next request builds them again. initialize is expected to run
 * first, since it sets the connection every frame is built with. Each shown frame is released back
 * to the host by a background worker once it becomes invisible.
 */
package de.syvalio.db;

import de.syvalio.api.unit.SystemUnits;
import de.syvalio.db.data.WufiMaterial;
import de.syvalio.db.data.coeff.Surface;
import de.syvalio.db.data.coeff.ambi.DrivingRain;
import de.syvalio.db.data.coeff.ambi.RainLoad;
import de.syvalio.db.data.coeff.ambi.Reflection;
import de.syvalio.db.data.coeff.ambi.Shading;
import de.syvalio.db.data.coeff.surf.AbsEm;
import de.syvalio.db.data.coeff.surf.HeatTransfer;
import de.syvalio.db.data.coeff.surf.HeatTransferLocation;
import de.syvalio.db.data.coeff.surf.NamedPermeance;
import de.syvalio.db.global.DBConnection;
import de.syvalio.db.global.Global;
import de.syvalio.db.global.LanguageFlags;
import de.syvalio.db.global.WufiVersion;
import de.syvalio.db.gui.DBConsFrame;
import de.syvalio.db.gui.DBMatFrame;
import de.syvalio.db.gui.LayerFrame;
import de.syvalio.db.listeners.ConstructionListener;
import de.syvalio.db.listeners.MaterialListener;
import de.syvalio.db.listeners.ResultListener;
import de.syvalio.db.util.FrameHelper;
import de.syvalio.db.util.WUFIBaseFrame;
import de.syvalio.gui.translation.Translator;
import de.syvalio.gui.translation.format.DecimalScientificFormat;
import de.syvalio.gui.util.GuiUtil;
import de.syvalio.logger.UncaughtExceptionHandler;
import de.syvalio.util.FindPath;
import de.syvalio.util.WufiLanguage;

import java.awt.Window;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.ExecutionException;
import java.util.stream.Stream;

import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class V6 {

	private static final Logger logger = LoggerFactory.getLogger(V6.class);

	/**
	 * Read once when the class loads; Boolean.valueOf is true only for "true" in any letter case,
	 * so a missing or other value disables the XML dumps.
	 */
	private static final boolean DEBUG_XML = Boolean.valueOf(System.getProperty("DEBUGXML", "false"));

	/**
	 * DSF_3 formats most coefficient values; DSF is used only for the heat-transfer resistance.
	 */
	private static final DecimalScientificFormat DSF;
	private static final DecimalScientificFormat DSF_3;

	/**
	 * Set by initialize and null before it; closeDB checks for null, but the frame constructors
	 * receive whatever this holds.
	 */
	private static DBConnection dbConnection;

	/**
	 * Cached frames: null means the next request builds a new one; setOwner clears all three and
	 * setUnitId clears the two database frames.
	 */
	@Nullable
	private static DBMatFrame editMaterialDB;

	@Nullable
	private static LayerFrame materialEditor;

	@Nullable
	private static DBConsFrame editConstructionDB;

	/**
	 * Last owner seen by setOwner, compared with Objects.equals so a null owner is handled too.
	 */
	@Nullable
	private static Window parent;

	private static final int DEFAULT_TOPIC = 1001;

	/**
	 * Passed to displayTopic by callCHMHelp; starts at DEFAULT_TOPIC until setHelpTopic replaces
	 * it.
	 */
	private static int topic = DEFAULT_TOPIC;

	static {
		DSF = new DecimalScientificFormat();
		DSF_3 = new DecimalScientificFormat(3);
	}

	private V6() {
	}

	private synchronized native static void block(boolean modal);

	/**
	 * Swallows UnsatisfiedLinkError, so without the native library this does nothing and the GUI
	 * still runs.
	 */
	public static void doBlock(boolean modal) {
		try {
			block(modal);
		}
		catch (final UnsatisfiedLinkError ignored) {
		}
	}

	private synchronized native static int getMonitorNum();

	/**
	 * Falls back to monitor 0 when the native library is not linked.
	 */
	public static int getMonitorNumber() {
		try {
			return getMonitorNum();
		} catch (final UnsatisfiedLinkError ignored) {
			return 0;
		}
	}

	private synchronized native static void setResult(String xml);

	/**
	 * In debug mode the XML is logged and also written as UTF-8 into the private user path,
	 * overwriting the previous dump; write errors are ignored. The XML is then passed to the host,
	 * and a missing native library is only logged.
	 */
	public static void setResultData(final String xml) {
		if (V6.DEBUG_XML) {
			logger.debug("setResultData: \n{}", xml);
			try {
				final Path p = FindPath.getPrivateWufiUserPath().resolve("wufimaterial-set.xml");
				Files.write(p, xml.getBytes(StandardCharsets.UTF_8));
			} catch (final IOException ignored) {}
		} else {
			logger.trace("setResultData: \n{}", xml);
		}

		try {
			V6.setResult(xml);
		} catch (final UnsatisfiedLinkError unsatisfiedLinkError) {
			logger.error("setResultData", unsatisfiedLinkError);
		}
	}

	/**
	 * Returns at once: configuring, placing and showing the frame all happen later on the event
	 * thread via invokeLater.
	 */
	private static <T extends IData> void showFrame(
			final WUFIBaseFrame<T> frame,
			final ResultListener<T> listener,
			final int monitorNum,
			final boolean select) {
		SwingUtilities.invokeLater(() -> {
			frame.setSelectionMode(select, listener);
			GuiUtil.adjustScreen(monitorNum, frame);
			FrameHelper.showGUI(frame);

			// wait until the frame is closed, then release the native caller
			final SwingWorker<Void, Void> worker = new SwingWorker<>() {

				@Override
				protected Void doInBackground() throws Exception {
					// Polls off the event thread every 500 ms, so the host is released up to half
					// a second after the frame is hidden; if the sleep is interrupted,
					// doInBackground ends with the exception and doBlock is not called.
					while (frame.isVisible())
						Thread.sleep(500);

					V6.doBlock(false);
					return null;
				}
			};
			worker.execute();
		});
	}

	/**
	 * The XML is parsed before any frame work, so a parse error lands in the catch below and is
	 * logged without showing anything.
	 */
	public static void editMaterial(final Window parent, final int monitorNum, final String xml) {
		logger.trace("edit material");
		if (V6.DEBUG_XML) {
			logger.debug("editMaterial: \n{}", xml);
			try {
				final Path p = FindPath.getPrivateWufiUserPath().resolve("wufimaterial-edit.xml");
				Files.write(p, xml.getBytes(StandardCharsets.UTF_8));
			} catch (final IOException ignored) {}
		} else {
			logger.trace("editMaterial: \n{}", xml);
		}

		try {
			final WufiMaterial material = WufiMaterial.createInstance(xml);
			V6.setOwner(parent);

			// Built lazily; setOwner above may just have cleared the editor for a different owner.
			if (V6.materialEditor == null) {
				V6.materialEditor = FrameHelper.initGUI(() -> new LayerFrame(parent, IMaterial.EMPTY_DATA, V6.dbConnection));
			}

			if (V6.materialEditor != null) {
				// Queued before showFrame queues its own task, and invokeLater runs tasks in
				// order, so the material is set before the frame is shown.
				SwingUtilities.invokeLater(() -> V6.materialEditor.setMaterial(material.getMaterialData()));
				// This supplier reads the static field when called, not the editor shown now, so a
				// later setOwner or new editor changes what it returns.
				V6.showFrame(V6.materialEditor, new MaterialListener(() -> V6.materialEditor), monitorNum, true);
			}
		}
		catch (final Exception ex) {
			logger.error(ex.getMessage(), ex);
		}
	}

	public static void showmdb(final Window parent, final int monitorNum, final boolean select) {
		logger.trace("show material gui");
		V6.setOwner(parent);

		// Locks V6.class like the initialize worker, so the frame is not built twice when both run
		// at once.
		synchronized (V6.class) {
			if (V6.editMaterialDB == null)
				V6.editMaterialDB = FrameHelper.initGUI(() -> new DBMatFrame(parent, V6.dbConnection));
		}

		// Captured locally so the listener keeps this frame even if the static field is later
		// cleared.
		final DBMatFrame frame = V6.editMaterialDB;
		V6.showFrame(frame, new MaterialListener(() -> frame), monitorNum, select);
	}

	public static void showcdb(final Window parent, final int monitorNum, final boolean select) {
		logger.trace("show construction gui");
		V6.setOwner(parent);

		synchronized (V6.class) {
			if (V6.editConstructionDB == null)
				V6.editConstructionDB = FrameHelper.initGUI(() -> new DBConsFrame(parent, V6.dbConnection));
		}

		final DBConsFrame frame = V6.editConstructionDB;
		V6.showFrame(frame, new ConstructionListener(() -> frame, V6.dbConnection), monitorNum, select);
	}

	/**
	 * Any change of owner, including to or from null, drops all three cached frames; the same
	 * owner keeps them.
	 */
	private static void setOwner(final Window parent) {
		if (!Objects.equals(V6.parent, parent)) {
			V6.editMaterialDB = null;
			V6.materialEditor = null;
			V6.editConstructionDB = null;
			logger.trace("set new owner");
			V6.parent = parent;
		}
	}

	private synchronized native static void displayTopic(int topicid);

	/**
	 * Both a missing native library and runtime errors are only logged with the topic id.
	 */
	public static void callCHMHelp() {
		try {
			V6.displayTopic(V6.topic);
		}
		catch (final UnsatisfiedLinkError|RuntimeException re) {
			logger.error("Cant display topicid {}", V6.topic, re);
		}
	}

	public static void setHelpTopic(final int topic) {
		V6.topic = topic;
	}

	public static void initialize(
			final Window owner,
			final String chmhelp,
			final int language,
			final int unit,
			final int version) {
		// Sets the global version, then delegates with loadInBackGround true, so the frames load
		// without blocking the caller.
		Global.VERSION = WufiVersion.of(version);
		V6.initialize(owner, language, unit, true);
	}

	/**
	 * Only the two database frames are dropped so they get built again in the new unit; the cached
	 * material editor is kept.
	 */
	private static void setUnitId(final int unit) {
		final SystemUnits su = SystemUnits.of(unit);
		Translator.unit(su);
		editMaterialDB = null;
		editConstructionDB = null;
		logger.info("changed unit to {}", su);
	}

	/**
	 * Installs the exception handler for new threads and the calling thread, applies language and
	 * unit, opens the connection and records the owner. A worker then pre-builds both database
	 * frames under the class lock; with loadInBackGround false the caller waits for it, and
	 * failures are logged, not thrown.
	 */
	public static void initialize(
			final Window owner,
			final int language,
			final int unit,
			final boolean loadInBackGround) {
		final UncaughtExceptionHandler handler = new UncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(handler);
		Thread.currentThread().setUncaughtExceptionHandler(handler);
		Global.setLanguage(WufiLanguage.of(language));

		V6.setUnitId(unit);

		dbConnection = DBConnection.getInstance();

		V6.setOwner(owner);
		final SwingWorker<Void, Void> worker = new SwingWorker<>() {
			@Override
			protected Void doInBackground() {
				synchronized (V6.class) {
					if (V6.editMaterialDB == null)
						V6.editMaterialDB = FrameHelper.initGUI(() -> new DBMatFrame(owner, V6.dbConnection));

					if (V6.editConstructionDB == null)
						V6.editConstructionDB = FrameHelper.initGUI(() -> new DBConsFrame(owner, V6.dbConnection));
				}
				return null;
			}
		};
		worker.execute();
		if (!loadInBackGround)
			try {
				worker.get();
			}
			catch (InterruptedException | ExecutionException e) {
				logger.error(e.getMessage(), e);
			}
	}

	/**
	 * Only hides cached frames and does not dispose them, so the next request reuses them; the
	 * polling worker of a shown frame then releases the host.
	 */
	public static void hide() {
		Stream.of(V6.editMaterialDB, V6.editConstructionDB, V6.materialEditor)
				.filter(Objects::nonNull)
				.forEach(f -> f.setVisible(false));
	}

	public static String getVersion() {
		return "24.79";
	}

	public static void setRatC2(final boolean rationalInterpolation) {
		logger.trace("set interpolation to {}", rationalInterpolation);
		Global.setRationalInterpolation(rationalInterpolation);
	}

	public static void closeDB() {
		if (V6.dbConnection != null)
			V6.dbConnection.closeConnection();
	}

	public static int getNumberOfLanguages() {
		return LanguageFlags.values().length;
	}

	public static int getLanguageId(final int index) {
		// The ordinal of values()[index] is index itself when in range; an out-of-range index
		// throws ArrayIndexOutOfBoundsException.
		return LanguageFlags.values()[index].ordinal();
	}

	/**
	 * i picks the language to name and language picks the language the name is written in.
	 */
	public static String getLanguage(final int i, final int language) {
		final Locale locale = WufiLanguage.of(i).locale();
		final Locale displayLang = WufiLanguage.of(language).locale();

		return locale.getDisplayName(displayLang);
	}

	public static int getNoOfDrivRainCoeff() {
		return DrivingRain.values().length;
	}

	public static int getDrivRainCoeffId(final int i) {
		// i is passed to getById, so it is treated as an id, not as a position as in most other
		// getters here.
		return DrivingRain.getById(i).getId();
	}

	public static String getDrivRainCoeffDesc(final int i, final int unit) {
		// unit is used as an ordinal into SystemUnits.values(), unlike setUnitId, which goes
		// through SystemUnits.of.
		final SystemUnits systemUnits = SystemUnits.values()[unit];
		return DrivingRain.getById(i).getName(systemUnits);
	}

	public static String getDrivRainCoeffR1(final int i) {
		// R1 and R2 are always formatted in SI, whatever the current unit.
		return DrivingRain.getById(i).getR1().getValue(SystemUnits.SI, V6.DSF_3);
	}

	public static String getDrivRainCoeffR2(final int i) {
		return DrivingRain.getById(i).getR2().getValue(SystemUnits.SI, V6.DSF_3);
	}

	public static int getNoOfHeatTransfer() {
		return Surface.getInstance().getHeatTransfer().size();
	}

	public static String getHeatTransferDesc(final int i) {
		return V6.getHeatTransfer(i).getName();
	}

	public static int getHeatTransferId(final int i) {
		return V6.getHeatTransfer(i).getId();
	}

	/**
	 * The coefficient and the resistance use the current Translator unit, while the radiant part
	 * below is always SI.
	 */
	public static String getHeatTransfer(final int i, final boolean exterior) {
		return V6.getHeatTransferLocation(i, exterior).getAlfa().getValue(Translator.unit(), V6.DSF_3);
	}

	public static String getHeatTransferRadiant(final int i, final boolean exterior) {
		return V6.getHeatTransferLocation(i, exterior).getAlfaRadiant().getValue(SystemUnits.SI, V6.DSF_3);
	}

	public static String getHeatTransferResistance(final int i, final boolean exterior) {
		return V6.getHeatTransferLocation(i, exterior).getResistance().getValue(Translator.unit(), DSF);
	}

	public static boolean getHeatTransferIsRainRelevant(final int i, final boolean exterior) {
		return V6.getHeatTransferLocation(i, exterior).isRainRelevant();
	}

	private static HeatTransfer getHeatTransfer(final int i) {
		return Surface.getInstance().getHeatTransfer().get(i);
	}

	/**
	 * exterior picks the outside side of the entry and false picks the inside.
	 */
	private static HeatTransferLocation getHeatTransferLocation(final int i, final boolean exterior) {
		final HeatTransfer item = V6.getHeatTransfer(i);

		if (exterior)
			return item.getExterior();

		return item.getInterior();
	}

	/**
	 * Exterior and interior keep separate lists, so the same index can name different entries on
	 * each side.
	 */
	public static int getNoOfSdValue(final boolean exterior) {
		return V6.getPermeanceList(exterior).size();
	}

	public static int getSdValueId(final int i, final boolean exterior) {
		return V6.getPermeance(i, exterior).getId();
	}

	public static String getSdValueDesc(final int i, final boolean exterior) {
		return V6.getPermeance(i, exterior).getName();
	}

	public static String getSdValue(final int i, final boolean exterior) {
		// Formatted in the current Translator unit with DSF_3.
		return V6.getPermeance(i, exterior).getPermeance().getValue(Translator.unit(), V6.DSF_3);
	}

	private static NamedPermeance getPermeance(final int i, final boolean exterior) {
		return V6.getPermeanceList(exterior)
				.get(i);
	}

	private static List<NamedPermeance> getPermeanceList(final boolean exterior) {
		final List<NamedPermeance> permeances;
		if (exterior)
			permeances = Surface.getInstance().getExteriorPermeance();
		else
			permeances = Surface.getInstance().getInteriorPermeance();
		return permeances;
	}

	public static int getNoOfReflectionShort() {
		// sortedValues() is called on each access, so index i always refers to the sorted order.
		return Reflection.sortedValues().length;
	}

	public static String getReflectionShortDesc(final int i) {
		return Reflection.sortedValues()[i].getName();
	}

	public static int getReflectionShortId(final int i) {
		return Reflection.sortedValues()[i].getId();
	}

	public static String getReflectionShort(final int i) {
		return Reflection.sortedValues()[i].getValue().getValue(SystemUnits.SI, V6.DSF_3);
	}

	public static int getNoOfAbsEm() {
		return V6.getAbsEmList().size();
	}

	public static String getAbsEmDesc(final int i) {
		return V6.getAbsEmItem(i).getName();
	}

	public static int getAbsEmId(final int i) {
		return V6.getAbsEmItem(i).getId();
	}

	public static String getAbsorption(final int i) {
		// Absorption and emission are both formatted in SI.
		return V6.getAbsEmItem(i).getAbsorption().getValue(SystemUnits.SI, V6.DSF_3);
	}

	public static String getEmission(final int i) {
		return V6.getAbsEmItem(i).getEmission().getValue(SystemUnits.SI, V6.DSF_3);
	}

	private static List<AbsEm> getAbsEmList() {
		return Surface.getInstance().getAbsEm();
	}

	private static AbsEm getAbsEmItem(final int i) {
		return V6.getAbsEmList().get(i);
	}

	private static List<RainLoad> getRainLoadList() {
		return RainLoad.sortedValues();
	}

	private static List<Shading> getShadingList() {
		return Shading.sortedValues();
	}

	public static int getNoOfRainLoad() {
		return V6.getRainLoadList().size();
	}

	private static RainLoad getRainLoadItem(final int number) {
		return V6.getRainLoadList().get(number);
	}

	public static int getRainLoadId(final int number) {
		return V6.getRainLoadItem(number).id();
	}

	public static String getRainLoad(final int number) {
		// Converted with String.valueOf, not with DSF or DSF_3, so the text keeps the number's
		// default Java form; the shading factors below do the same.
		return String.valueOf(V6.getRainLoadItem(number).getValue());
	}

	public static String getRainLoadDesc(final int number) {
		return V6.getRainLoadItem(number).getName();
	}

	private static Shading getShadingItem(final int index) {
		return V6.getShadingList().get(index);
	}

	public static int getNoOfAbsEmShad() {
		return V6.getShadingList().size();
	}

	public static String getAbsEmShadDesc(final int index) {
		return V6.getShadingItem(index).getName();
	}

	public static String getAbsEmShadToolTip(final int index) {
		return V6.getShadingItem(index).getToolTip();
	}

	public static int getAbsEmShadId(final int index) {
		return V6.getShadingItem(index).id();
	}

	public static String getAbsorptionShad(final int index) {
		return String.valueOf(V6.getShadingItem(index).getFacAbs());
	}

	public static String getEmissionShad(final int index) {
		return String.valueOf(V6.getShadingItem(index).getFacEmis());
	}

}
