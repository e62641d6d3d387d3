/*
 * Shows and edits the hygrothermal material functions of one material: moisture storage, liquid
 * transport for suction and redistribution, moisture- and temperature-dependent heat conductivity,
 * vapour diffusion resistance and enthalpy. The functions come from the material in the
 * constructor, and the panel keeps a few scalar values beside them: reference water content, free
 * water saturation, absorption coefficient and two conductivity supplements. Selecting an entry in
 * the left list sets `function` and calls `updateData`, which rebuilds the table data, the chart
 * axes and markers, and the approximation-parameter fields for that entry. Edits come back through
 * `tableChanged`, through `actionPerformed` for the parameter fields, through `CheckBoxListener`
 * for the generated flag, and through `TableActionListener` for context-menu insert, remove and
 * file import. Each of these handlers ends in `updateData`. `assignTo` writes the scalars and
 * functions back to a material.
 */
package de.syvalio.db.gui;

import de.syvalio.api.unit.interfaces.UnitValue;
import de.syvalio.core.MaterialFunction;
import de.syvalio.core.Wufi1d;
import de.syvalio.db.IMaterial;
import de.syvalio.db.data.Function;
import de.syvalio.db.data.Functions;
import de.syvalio.db.data.Item;
import de.syvalio.db.data.Items;
import de.syvalio.db.data.ValidatedTransportFunction;
import de.syvalio.db.global.ApproxHygroFunctions;
import de.syvalio.db.global.Check;
import de.syvalio.db.global.DBConfig;
import de.syvalio.db.global.Global;
import de.syvalio.db.global.HygrothermalFunction;
import de.syvalio.db.gui.renderer.MultiLineHeaderRenderer;
import de.syvalio.db.model.DBTableModel;
import de.syvalio.db.model.EditableHygroTableModel;
import de.syvalio.db.model.HygroTableModel;
import de.syvalio.db.util.Prop;
import de.syvalio.db.util.WufiNumberAxis;
import de.syvalio.gui.FieldBuilder;
import de.syvalio.gui.FormattedCellEditor;
import de.syvalio.gui.FormattedDecimalField;
import de.syvalio.gui.FormattedField;
import de.syvalio.gui.FormattedNumberField;
import de.syvalio.gui.JTranslatedCheckbox;
import de.syvalio.gui.JTranslatedLabel;
import de.syvalio.gui.JTranslatedSymbolLabel;
import de.syvalio.gui.TranslatedListModel;
import de.syvalio.gui.jfree.ChartPanelAdapter;
import de.syvalio.gui.translation.Translator;
import de.syvalio.gui.translation.format.DecimalScientificFormat;
import de.syvalio.gui.validator.GroupValidator;
import de.syvalio.unit.Conductivity;
import de.syvalio.unit.Humidity;
import de.syvalio.unit.LiquidTransportCoefficient;
import de.syvalio.unit.Permeability;
import de.syvalio.unit.Porosity;
import de.syvalio.unit.SpecificEnthalpy;
import de.syvalio.unit.Temperature;
import de.syvalio.unit.Water;
import de.syvalio.unit.helper.GuiUnitValue;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.TableModelEvent;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.text.JTextComponent;

import org.jetbrains.annotations.NotNull;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.axis.LogarithmicAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.NumberTickUnit;
import org.jfree.chart.plot.ValueMarker;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.chart.ui.RectangleAnchor;
import org.jfree.chart.ui.TextAnchor;
import org.jfree.data.Range;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static de.syvalio.api.unit.SystemUnits.SI;
import static de.syvalio.db.data.Functions.createFirstWaermeLeitFeucht;
import static de.syvalio.db.data.Functions.createFunction1;
import static de.syvalio.db.data.Functions.createFunction2;
import static de.syvalio.db.data.Functions.createFunction3;
import static de.syvalio.db.data.Functions.createFunction4;
import static de.syvalio.db.data.Functions.createFunction5;
import static de.syvalio.db.data.Functions.createFunction6;
import static de.syvalio.db.data.Functions.createFunction7;
import static de.syvalio.db.global.ApproxHygroFunctions.cast;
import static de.syvalio.db.global.Global.compareDouble;
import static de.syvalio.db.util.DBGuiUtil.isEquals;
import static de.syvalio.gui.translation.Translator.unit;

/**
 * Acts as its own selection listener for the function list and as its own action listener for the
 * three parameter fields. When the table is editable, table model events reach `tableChanged`.
 */
public class HygroPanel extends DataPanel implements ListSelectionListener, ActionListener {

    private static final long serialVersionUID = -7582823401108989882L;
    private static final Logger logger = LoggerFactory.getLogger(HygroPanel.class);

    /**
     * Action commands and component names of the three parameter fields, built as "tf" + index in
     * the constructor. `actionPerformed` and `validateTransportCoefficients` compare against these
     * strings.
     */
    private static final String TF_0 = "tf0";
    private static final String TF_1 = "tf1";
    private static final String TF_2 = "tf2";

    /**
     * Number of approximation-parameter slots. The name, field, label and previousText arrays are
     * all sized by it, and each function's textFields() count is compared against it.
     */
    private static final int PARAM_SIZE = 3;
    /**
     * Read once at class load with Boolean.getBoolean, so it is true only when the system property
     * equals "true" ignoring case. It decides whether the ratC2 box appears for moisture storage.
     */
    private static final boolean ENABLE_RAT_C2 = Boolean.getBoolean("de.syvalio.database.ratc2.enabled");

    /**
     * Matches a line of two numbers separated by whitespace, where only the first may carry a
     * minus sign. Both numbers may use a dot or comma decimal and an exponent. For example, "-10,5
     * 1.2E-1" gives the groups "-10,5" and "1.2E-1". It is used for imports whose x is a
     * temperature.
     */
    private static final Pattern NEGATIVE_NUMBER_PATTERN =
            Pattern.compile("\\s*(-?\\d+(?:[.,]\\d*)?(?:[Ee][+-]?\\d+)?)\\s+(\\d+(?:[.,]\\d*)?(?:[Ee][+-]?\\d+)?)\\s*");
    /**
     * Same as the pattern above, but the first number may not be negative, so "-10 2" fails and
     * the import stops with an error.
     */
    private static final Pattern POSITIVE_NUMBER_PATTERN =
            Pattern.compile("\\s*(\\d+(?:[.,]\\d*)?(?:[Ee][+-]?\\d+)?)\\s+(\\d+(?:[.,]\\d*)?(?:[Ee][+-]?\\d+)?)\\s*");

    /**
     * The material whose functions and scalars this panel edits. It also supplies density,
     * porosity and heat capacity for generated functions and the solver check.
     */
    private final IMaterial data;
    private TooltipList<String> lFunctions;
    private final HygroChart hygroChart;
    /**
     * Currently selected entry. It stays EMPTY until the list selection changes, and it drives
     * `updateData`, `actionPerformed`, `tableChanged`, the popup menu rules and the imports.
     */
    private HygrothermalFunction function = HygrothermalFunction.EMPTY;
    private JScrollPane tableScrollPane;
    private JCheckBox ratC2;
    private JCheckBox genCheckBox;
    private JLabel approxParamTitle;
    private final JTranslatedSymbolLabel[] approxParamName;
    private final FormattedNumberField<Double>[] approxParamWertTF;
    private final JLabel[] approxParamWertLabel;
    /**
     * Vertical markers created once and repositioned by `updateData` on both liquid transport
     * charts. They are only added when the function has more than one point.
     */
    private ValueMarker u80Marker, ufMarker;
    /**
     * True when the moisture storage function is tabulated with exactly one point, so an
     * interpolated curve replaces it. `updateData` sets it before the switch. The two
     * ValidatedTransportFunction objects, the list renderer, `checkAndWarn` and `CheckBoxListener`
     * all read the same property.
     */
    private BooleanProperty isIntFeucht = new SimpleBooleanProperty(false);
    private JPanel listPanel;
    private JPanel approxPanel;
    private JMenuItem insertAbove;
    private JMenuItem insertBelow;
    private JMenuItem setEntriesEditable;
    private JMenuItem fromFile;

    /**
     * Set by `setHeatCondEditable` after the user unlocks the conductivity entries, and cleared
     * again by `setData`. `doPaste` refuses moisture-dependent conductivity data while it is
     * false.
     */
    private final BooleanProperty heatCondIsEditable = new SimpleBooleanProperty();
    /**
     * Dry heat conductivity at the last `setData` or `adjustThermalConductivity`. The adjust
     * methods shift the tables by the difference between the current value and this snapshot.
     */
    private Conductivity oldThermalConductivity;

    // Functions
    private final Function<Humidity.Relative, Water.Content> feuchteSpFkt;
    private final Function<Water.Content, LiquidTransportCoefficient> fluessigTransSaug;
    private final Function<Water.Content, LiquidTransportCoefficient> fluessigTransWeit;
    private final ValidatedTransportFunction validatedTransportFunctionSaug;
    private final ValidatedTransportFunction validatedTransportFunctionWeit;
    private final Function<Water.Content, Conductivity> waermeLeitFeucht;
    private final Function<Humidity.Relative, Permeability> wasserDampfDiffFeucht;
    private final Function<Temperature, Conductivity> waermeLeitTemp;
    private final Function<Temperature, SpecificEnthalpy> enthalpTemp;

    // Scalar values
    private Water.Content referenceWaterContent;
    private Water.Content freeWaterSaturation;
    private Water.AbsorptionCoefficient waterAbsorptionCoefficient;
    private Conductivity.Supplement thermalConductivitySupplement;
    private Conductivity.Supplement.Thermal thermalConductivitySupplementTemp;

    /**
     * `cellEditor` accepts only positive numbers. `cellEditorTemperature` also accepts negative
     * ones and is put on column 1 for the two temperature-based functions.
     */
    private final DefaultCellEditor cellEditor;
    private final DefaultCellEditor cellEditorTemperature;
    private final TableCellRenderer cellRenderer;
    private final TableCellRenderer cellRendererTemperature;
    /**
     * Paints the table text light green when a single moisture storage point is shown as an
     * interpolated curve.
     */
    private final TableCellRenderer greenCellRenderer;

    private static final Paint DARK_BLUE = new Color(0, 0, 100);
    private static final Paint DARK_LILA = new Color(128, 0, 128);
    private static final Paint DARK_ORANGE = new Color(230, 128, 0);
    private static final Paint DARK_GREEN = new Color(0, 100, 0);
    private static final Color LIGHT_GREEN = new Color(0, 230, 0);

    /**
     * Number of tick intervals the y axis is given for moisture storage and liquid transport. Both
     * `getTickUnit` and `getRange2` divide or multiply by it.
     */
    private static final int ANZ_CHART_ROWS = 4;
    private static final Font CHART_FONT = new Font("Sans Serif", Font.PLAIN, 12);

    /**
     * Last text seen in each parameter field. `actionPerformed` ignores an action whose text has
     * not changed. It starts as "" and `setData` resets it.
     */
    private final String[] previousText = new String[PARAM_SIZE];

    /**
     * Groups the validation of all functions and editor fields. Its result colours the list and is
     * reported through `validationChanged`.
     */
    private final GroupValidator validator;

    /**
     * The function fields must be assigned before the ValidatedTransportFunction wrappers that use
     * them. The arrays must be filled before `createApproxPanel`, and `setData` runs last, once
     * every component it touches exists.
     */
    public HygroPanel(Window parent, boolean allowEditing, @NotNull IMaterial data) {
        super(parent, allowEditing);
        this.data = data;

        this.feuchteSpFkt = data.getMoistureStorageFunction();
        this.fluessigTransSaug = data.getLiquidTransportSuction();
        // The wrapper receives the same isIntFeucht property object that `updateData` sets later,
        // so it sees the current one-point state.
        this.validatedTransportFunctionSaug = new ValidatedTransportFunction(fluessigTransSaug, isIntFeucht);
        this.fluessigTransWeit = data.getLiquidTransportRedistribution();
        this.validatedTransportFunctionWeit = new ValidatedTransportFunction(fluessigTransWeit, isIntFeucht);
        this.waermeLeitFeucht = data.getHeatConductivityMoistureDependent();
        this.wasserDampfDiffFeucht = data.getDiffusionResistanceMoistureDependent();
        this.waermeLeitTemp = data.getHeatConductivityTemperatureDependent();
        this.enthalpTemp = data.getEnthalpyTemperatureDependent();

        setLayout(new GridBagLayout());
        setBorder(BorderFactory.createEmptyBorder(11, 11, 11, 11));

        lFunctions = new TooltipList<>();
        {
            // Adds every function except EMPTY that has a translatable text, in enum order. The
            // renderer and `valueChanged` map indices back with getByIndex, and
            // `setHygrothermalFunction` uses ordinal, so they rely on this order.
            TranslatedListModel listModel = new TranslatedListModel();
            for (HygrothermalFunction function : HygrothermalFunction.values()) {
                if (function != HygrothermalFunction.EMPTY && function.translatable() != null) {
                    listModel.addElement(function.translatable());
                }
            }
            lFunctions.setModel(listModel);

            // A unit change alone does not fire a selection event. Briefly selecting the next
            // entry (or the first when the last is selected) and then the original one makes
            // `valueChanged` run twice, so the panel redraws in the new unit.
            Translator.unitProperty().addListener((observable, oldValue, newValue) -> {
                final int selectedIndex = lFunctions.getSelectedIndex();
                lFunctions.setSelectedIndex(selectedIndex + 1 == lFunctions.getModel().getSize() ? 0 : selectedIndex + 1);
                lFunctions.setSelectedIndex(selectedIndex);
            });
        }

        ToolTipManager.sharedInstance().registerComponent(lFunctions);
        lFunctions.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // `valueChanged` on this panel reacts to the selection.
        lFunctions.addListSelectionListener(this);
        lFunctions.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createLineBorder(Color.LIGHT_GRAY),
                BorderFactory.createEmptyBorder(0, 2, 0, 2)
        ));
        // An entry gets a pink background when its function does not validate.
        lFunctions.setCellRenderer(new DefaultListCellRenderer() {
            private static final long serialVersionUID = -2664905061060414744L;

            @Override
            public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected,
                                                          boolean cellHasFocus) {
                Component component = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                // Looks the function up by list index. For EMPTY or ENTHALPY, `getFunction` falls
                // through to enthalpTemp.
                final HygrothermalFunction func = HygrothermalFunction.getByIndex(index);
                final Function<? extends GuiUnitValue<?>, ? extends GuiUnitValue<?>> function = getFunction(func);
                boolean validated = function.isValidated();
                //isIntFeucht.get() && !function.isGenerated() muß für Validierung gelten:
                if (validated && isIntFeucht.get()
                        && (func == HygrothermalFunction.LIQUID_TRANSPORT_COEFFICIENT_SUCTION
                        || func == HygrothermalFunction.LIQUID_TRANSPORT_COEFFICIENT_REDISTRIBUTION)) {
                    validated = !function.isGenerated();
                }

                if (!validated) {
                    component.setBackground(Color.PINK);
                }
                return component;
            }
        });

        listPanel = new JPanel();
        listPanel.setLayout(new BoxLayout(listPanel, BoxLayout.PAGE_AXIS));
        listPanel.setAlignmentX(Component.LEFT_ALIGNMENT);

        JScrollPane lFunctionsScroller = new JScrollPane(lFunctions,
                ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        // Fixing both minimum and preferred size keeps the list at 290 by 130 pixels when the grid
        // layout shrinks the panel.
        lFunctionsScroller.setMinimumSize(new Dimension(290, 130));
        lFunctionsScroller.setPreferredSize(new Dimension(290, 130));
        listPanel.add(lFunctionsScroller);

        JPanel generatePanel = new JPanel();
        generatePanel.setLayout(new BoxLayout(generatePanel, BoxLayout.LINE_AXIS));
        genCheckBox = new JCheckBox();
        // The generate checkbox can only be toggled when editing is allowed. `CheckBoxListener`
        // flips the generated flag of the current function.
        genCheckBox.setEnabled(allowEditing);
        genCheckBox.addActionListener(new CheckBoxListener());
        generatePanel.add(genCheckBox);
        generatePanel.add(Box.createHorizontalGlue());
        ratC2 = new JTranslatedCheckbox("ratC2");
        ratC2.setEnabled(true);
        // Toggling ratC2 only redraws. `updateData` then picks the chart variant that receives the
        // material.
        ratC2.addActionListener(e -> updateData());
        generatePanel.add(ratC2);
        generatePanel.add(Box.createHorizontalGlue());

        JPanel titlePanel = new JPanel();
        titlePanel.setLayout(new BoxLayout(titlePanel, BoxLayout.LINE_AXIS));
        approxParamTitle = new JTranslatedLabel.Colon("label.approxParam");
        // Stays hidden until `updateData` shows it for a generated function.
        approxParamTitle.setVisible(false);
        titlePanel.add(approxParamTitle);
        titlePanel.add(Box.createHorizontalGlue());

        listPanel.add(Box.createRigidArea(new Dimension(0, 7)));
        listPanel.add(generatePanel);
        listPanel.add(Box.createRigidArea(new Dimension(0, 7)));
        listPanel.add(titlePanel);

        approxParamName = new JTranslatedSymbolLabel[PARAM_SIZE];
        approxParamWertTF = new FormattedDecimalField[PARAM_SIZE];
        approxParamWertLabel = new JLabel[PARAM_SIZE];

        // Parameter fields accept only positive, non-zero values and report Enter to this panel.
        // The first two slots come from a variant derived with to().empty(), and the last slot
        // comes from this builder.
        FieldBuilder<Double> approxFieldBuilder =
                FieldBuilder.<Double>create()
                        .positive()
                        .noZero()
                        .adjustMaximumSize()
                        .actionListeners(this);

        FieldBuilder<Double> emptyApproxFieldBuilder = approxFieldBuilder.to().empty();

        for (int i = 0; i < PARAM_SIZE; i++) {
            // Slot labels start without text. `updateData` translates them per function.
            approxParamName[i] = new JTranslatedSymbolLabel(null, null, false, true);
            approxParamName[i].setWidth(0);
            approxParamName[i].setHorizontalAlignment(SwingConstants.LEFT);

            FieldBuilder<Double> builder;
            if (i == PARAM_SIZE - 1) {
                builder = approxFieldBuilder;
            } else {
                builder = emptyApproxFieldBuilder;
            }

            // Command and name "tf0", "tf1", "tf2" must match TF_0..TF_2 for `actionPerformed` to
            // route the value.
            approxParamWertTF[i] =
                    builder.actionCommand("tf" + i)
                            .name("tf" + i)
                            .build();

            approxParamWertLabel[i] = new JLabel();
            approxParamWertLabel[i].setHorizontalAlignment(SwingConstants.RIGHT);
            // Starting at "" makes the first non-empty text count as a change.
            previousText[i] = "";
        }

        // Built from the slot arrays, so they must be filled first. `enableEditing` replaces this
        // panel later, relying on it and the glue being the last two children.
        approxPanel = createApproxPanel();

        listPanel.add(Box.createRigidArea(new Dimension(0, 5)));
        listPanel.add(approxPanel);
        listPanel.add(Box.createVerticalGlue());

        // Layout columns: the list panel in gridx 0, the table in 1 and the chart in 2, which
        // alone takes extra width.
        final GridBagConstraints gc = new GridBagConstraints();
        gc.insets.right = 11;
        gc.anchor = GridBagConstraints.NORTHWEST;
        gc.gridx = 0;
        gc.gridy = 0;

        add(listPanel, gc);

        gc.insets.left = 0;

        DBTableModel model;

        // Only the editable model registers this panel as its listener, so `tableChanged` never
        // runs in read-only mode. At this point function is EMPTY, so getFunction() yields
        // enthalpTemp.
        if (allowEditing) {
            model = new EditableHygroTableModel(getFunction());
            model.addTableModelListener(this);
        } else {
            model = new HygroTableModel(getFunction());
        }

        // Headers start as those of EMPTY. `updateData` replaces them for each function.
        model.setColumnIdentifiers(HygrothermalFunction.EMPTY.getColHeads());
        table.setModel(model);
        // A single contiguous interval is assumed by `doPaste`, which writes from the first
        // selected row downward.
        table.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
        ActionListener copyListener = e -> doCopy();
        ActionListener pasteListener = e -> doPaste();
        // Ctrl+C and Ctrl+V act only while the table itself has focus. They copy and paste the x
        // and y columns.
        KeyStroke copy = KeyStroke.getKeyStroke(KeyEvent.VK_C, ActionEvent.CTRL_MASK, false);
        KeyStroke paste = KeyStroke.getKeyStroke(KeyEvent.VK_V, ActionEvent.CTRL_MASK, false);
        table.registerKeyboardAction(copyListener, "Copy", copy, JComponent.WHEN_FOCUSED);
        table.registerKeyboardAction(pasteListener, "Paste", paste, JComponent.WHEN_FOCUSED);

        final JTableHeader th = table.getTableHeader();
        th.setDefaultRenderer(new MultiLineHeaderRenderer());
        th.setReorderingAllowed(false); // avoid drag and drop of columns
        setTableProperties();

        // The unrestricted builder serves temperature columns, where values can be negative. The
        // positive copy serves all other columns. Each renderer gets its own built field instance.
        DecimalScientificFormat dsf = new DecimalScientificFormat(false);
        FieldBuilder<Double> fieldBuilder = FieldBuilder.<Double>create().format(dsf).horizontalAlignment(SwingConstants.TRAILING);
        FieldBuilder<Double> positiveFieldBuilder = FieldBuilder.from(fieldBuilder).positive();
        FormattedNumberField<Double> decimalFieldEditor = fieldBuilder.build();
        FormattedNumberField<Double> positiveDecimalFieldEditor = positiveFieldBuilder.build();
        cellEditorTemperature = new FormattedCellEditor(decimalFieldEditor);
        cellRendererTemperature = new HygroTableCellRenderer(fieldBuilder.build());
        cellEditor = new FormattedCellEditor(positiveDecimalFieldEditor);
        cellRenderer = new HygroTableCellRenderer(positiveFieldBuilder.build());
        greenCellRenderer = new LightGreenCellRenderer(positiveFieldBuilder.build());

        // Defaults for every value class. `updateData` resets them because the one-point moisture
        // storage case swaps in the green renderer.
        table.setDefaultEditor(String.class, cellEditor);
        table.setDefaultRenderer(String.class, cellRenderer);
        table.setDefaultRenderer(Integer.class, cellRenderer);
        table.setDefaultRenderer(Double.class, cellRenderer);

        // `TableActionListener` identifies each menu item by comparing its action command with
        // these same translated strings.
        ActionListener tableActionListener = new TableActionListener();
        insertAbove = makeMenuItem(Translator.translate("insert.entry.above"), tableActionListener);
        contextMenu.add(insertAbove);
        insertBelow = makeMenuItem(Translator.translate("insert.entry.below"), tableActionListener);
        contextMenu.add(insertBelow);
        removeRow = makeMenuItem(Translator.translate("remove.entry"), tableActionListener);
        contextMenu.add(removeRow);
        // removeRows is created but not placed. `popupMenuWillBecomeVisible` swaps it with
        // removeRow at the same menu position depending on how many rows are selected.
        removeRows = makeMenuItem(Translator.translate("remove.entries"), tableActionListener);
        setEntriesEditable = makeMenuItem(Translator.translate("setEditable.entries"), tableActionListener);
        contextMenu.add(setEntriesEditable);
        fromFile = makeMenuItem(Translator.translate("fromFile"), tableActionListener);
        contextMenu.add(fromFile);
        tableScrollPane = new JScrollPane(table);
        tableScrollPane.setPreferredSize(new Dimension(200, 260));
        tableScrollPane.setMinimumSize(new Dimension(200, 260));
        tableScrollPane.setAlignmentY(Component.TOP_ALIGNMENT);
        // The table starts without the popup menu and locked. `updateData` unlocks it per function
        // when editing is allowed.
        setTableEditable(false);

        gc.gridx++;
        gc.weighty = 1;
        gc.fill = GridBagConstraints.VERTICAL;
        add(tableScrollPane, gc);
        gc.weighty = 0;
        gc.fill = GridBagConstraints.NONE;

        hygroChart = new HygroChart();
        final ChartPanel crvPanel = hygroChart.getPanel();
        crvPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 5));
        crvPanel.setPreferredSize(new Dimension(350, 260));
        crvPanel.setMinimumSize(new Dimension(350, 260));

        // Marker values are placeholders here. The liquid transport branches of `updateData` set
        // real values before adding the markers.
        u80Marker = new ValueMarker(0.0);
        u80Marker.setPaint(Color.DARK_GRAY);
        u80Marker.setStroke(new BasicStroke(2.0f));
        u80Marker.setLabel(Translator.translate("u80"));
        u80Marker.setLabelAnchor(RectangleAnchor.BOTTOM_RIGHT);
        u80Marker.setLabelTextAnchor(TextAnchor.BOTTOM_LEFT);
        ufMarker = new ValueMarker(0.0);
        ufMarker.setPaint(Color.DARK_GRAY);
        ufMarker.setStroke(new BasicStroke(2.0f));
        ufMarker.setLabel(Translator.translate("uf"));

        gc.gridx++;
        gc.insets.right = 0;
        gc.weightx = 1;
        gc.weighty = 1;
        gc.fill = GridBagConstraints.BOTH;
        add(crvPanel, gc);

        addComponentListener(new ChartPanelAdapter(ChartPanelAdapter.Adjust.BOTH, crvPanel));

        // The three parameter fields join validation only in editing mode. Without editing, labels
        // take their place and hold nothing to validate.
        if (allowEditing) {
            validator = new GroupValidator(feuchteSpFkt, fluessigTransSaug, fluessigTransWeit, waermeLeitFeucht,
                    wasserDampfDiffFeucht, waermeLeitTemp, enthalpTemp,
                    validatedTransportFunctionSaug, validatedTransportFunctionWeit,
                    decimalFieldEditor, positiveDecimalFieldEditor, approxParamWertTF[0], approxParamWertTF[1], approxParamWertTF[2]);
        } else {
            validator = new GroupValidator(feuchteSpFkt, fluessigTransSaug, fluessigTransWeit, waermeLeitFeucht,
                    wasserDampfDiffFeucht, waermeLeitTemp, enthalpTemp,
                    validatedTransportFunctionSaug, validatedTransportFunctionWeit,
                    decimalFieldEditor, positiveDecimalFieldEditor);
        }
        validator.addValidationListener(this);

        // A dry conductivity change rewrites the first rows of both conductivity tables, and a
        // diffusion change rewrites the first diffusion point.
        data.heatConductivityProperty().addListener((observable, oldValue, newValue) -> updateHeatConductivity());
        data.diffusionResistanceProperty().addListener((observable, oldValue, newValue) -> updateDiffusionResistance());
        // A porosity change copies the water-content functions into the material with the new
        // porosity, then re-reports validation so the list colours follow.
        data.porosityProperty().addListener((observable, oldValue, newValue) -> {
            assignWithPorosity(data);
            validationChanged(isValidated());
        });

        // Loads the scalars and takes the first snapshot of dry conductivity, then draws the
        // initial (EMPTY) view.
        setData(data);
    }

    /**
     * The popup menu is attached only when editable, and the table inherits it only then, so
     * right-clicks on locked tables show nothing. Only the editable model type carries the
     * editable flag.
     */
    private void setTableEditable(final boolean isEditable) {
        if (isEditable) {
            tableScrollPane.setComponentPopupMenu(contextMenu);
        } else {
            tableScrollPane.setComponentPopupMenu(null);
        }
        table.setInheritsPopupMenu(isEditable);
        DBTableModel model = (DBTableModel) table.getModel();
        if (model instanceof EditableHygroTableModel) {
            ((EditableHygroTableModel) model).setTableEditable(isEditable);
        }
    }

    /* (non-Javadoc)
     * @see ListSelectionListener#valueChanged(ListSelectionEvent)
     */
    @Override
    public void valueChanged(ListSelectionEvent e) {
        // Ignores intermediate events while the selection is still adjusting, so one click redraws
        // once.
        if (!e.getValueIsAdjusting()) {
            function = HygrothermalFunction.getByIndex(lFunctions.getSelectedIndex());
            updateData();
        }
    }

    /**
     * Sets the material shown in this panel
     *
     * @param data the material to set
     */
    void setData(IMaterial data) {
        // Copies the given material into the held one, then resets per-material state before the
        // redraw.
        this.data.setMaterial(data);

        // Clears the remembered field texts, so the first Enter after loading a material is
        // treated as a change.
        Arrays.fill(previousText, "");
        heatCondIsEditable.set(false);
        // Snapshot later compared in `adjustThermalConductivity`. The difference from it is what
        // the tables get shifted by.
        oldThermalConductivity = data.getHeatConductivity().getUnitValue();
        setScalars(data);
        updateData();
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * javax.swing.event.PopupMenuListener#popupMenuWillBecomeVisible(javax.
     * swing.event.PopupMenuEvent)
     */
    @Override
    public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
        // With rows present but none selected, selects the first row so the menu actions have a
        // target.
        final int count = table.getSelectedRowCount();

        if (count == 0 && table.getRowCount() > 0) {
            table.setRowSelectionInterval(0, 0);
        }

        // The cast holds because `setTableEditable` only attaches the popup when editing, which
        // uses `EditableHygroTableModel`.
        final EditableHygroTableModel model = (EditableHygroTableModel) table.getModel();

        // Collects the row indices whose temperature equals 10 in SI. Removing the selected
        // indices (by value, since the collection type offers only remove(Object)) leaves the
        // 10-degree rows outside the selection.
        if (function == HygrothermalFunction.THERMAL_CONDUCTIVITY_TEMPERATURE_DEPENDENT) {
            Function<? extends GuiUnitValue<?>, ? extends GuiUnitValue<?>> coord = model.getCoord();
            Collection<Integer> invalidSelection = new ArrayList<>();

            for (int i = 0; i < coord.size(); i++) {
                if (compareDouble(coord.get(i).getX(SI), 10.0)) {
                    invalidSelection.add(i);
                }
            }

            // Removal stays enabled only if a 10-degree row is left unselected. Example: x = 0,
            // 10, 20 with rows 1 to 2 selected leaves the list empty and disables removal.
            // Selecting rows 0 and 2 keeps {1} and enables it. With no 10-degree row at all,
            // removal stays off.
            if (model.getHeatCondTempIsEditable()) {
                if (count > 1) {
                    final int[] indices = table.getSelectedRows();

                    for (int index : indices) {
                        invalidSelection.remove(index);
                    }
                    removeRows.setEnabled(!invalidSelection.isEmpty());
                    // Puts removeRows at the position removeRow held, so the menu order does not
                    // change between single and multiple selection.
                    int index = contextMenu.getComponentIndex(removeRow);
                    if (index > -1) {
                        contextMenu.remove(removeRow);
                        contextMenu.add(removeRows, null, index);
                    }
                } else {
                    // Deferred until after the popup is shown, when its corner can be converted
                    // into the table row under it. That row is then selected before the rule is
                    // applied.
                    SwingUtilities.invokeLater(() -> {
                        int index = table.rowAtPoint(SwingUtilities.convertPoint(contextMenu, new Point(0, 0), table));
                        if (index > -1) {
                            table.setRowSelectionInterval(index, index);
                            invalidSelection.remove(index);
                            removeRow.setEnabled(!invalidSelection.isEmpty());
                        }
                    });
                    int index = contextMenu.getComponentIndex(removeRows);
                    if (index > -1) {
                        contextMenu.remove(removeRows);
                        contextMenu.add(removeRow, null, index);
                    }
                }
            } else {
                removeRow.setEnabled(false);
                removeRows.setEnabled(false);
            }
            // For a tabulated table, insert and import wait for the entries to be unlocked, and
            // the unlock item is offered only while they are still locked. Other forms get every
            // item.
            if (model.getCoord().isTabulated()) {
                insertAbove.setEnabled(model.getHeatCondTempIsEditable());
                insertBelow.setEnabled(model.getHeatCondTempIsEditable());
                setEntriesEditable.setEnabled(!model.getHeatCondTempIsEditable());
                fromFile.setEnabled(model.getHeatCondTempIsEditable());
            } else {
                insertAbove.setEnabled(true);
                insertBelow.setEnabled(true);
                setEntriesEditable.setEnabled(false);
                fromFile.setEnabled(true);
            }
        } else {
            if (count > 1) {
                final int[] indices = table.getSelectedRows();

                // A selection starting at row 0 may be removed or preceded only for enthalpy, or
                // for moisture storage whose first point is not (0, 0). A (0, 0) origin row keeps
                // both items disabled.
                if (indices[0] == 0) {
                    removeRows.setEnabled(function == HygrothermalFunction.ENTHALPY
                            || (function == HygrothermalFunction.MOISTURE_STORAGE
                            && (model.getCoord().get(0).getX() != 0 || model.getCoord().get(0).getY() != 0)));
                    insertAbove.setEnabled(function == HygrothermalFunction.ENTHALPY
                            || (function == HygrothermalFunction.MOISTURE_STORAGE
                            && (model.getCoord().get(0).getX() != 0 || model.getCoord().get(0).getY() != 0)));
                } else if (function == HygrothermalFunction.THERMAL_CONDUCTIVITY_MOISTURE_DEPENDENT) {
                    insertAbove.setEnabled(model.getHeatCondMoisIsEditable());
                    removeRows.setEnabled(model.getHeatCondMoisIsEditable());
                } else {
                    insertAbove.setEnabled(true);
                    removeRows.setEnabled(true);
                }
                int index = contextMenu.getComponentIndex(removeRow);
                if (index > -1) {
                    contextMenu.remove(removeRow);
                    contextMenu.add(removeRows, null, index);
                }
            } else {
                // Deferred like the temperature case so the row under the popup is known. Row 0 is
                // blocked for moisture conductivity and, unless its first point differs from the
                // origin, for moisture storage. Enthalpy allows both everywhere.
                SwingUtilities.invokeLater(() -> {
                    final int index = table.rowAtPoint(SwingUtilities.convertPoint(contextMenu, new Point(0, 0), table));
                    if (index > -1) {
                        table.setRowSelectionInterval(index, index);

                        if (function == HygrothermalFunction.ENTHALPY) {
                            removeRow.setEnabled(true);
                            insertAbove.setEnabled(true);
                        } else if (function == HygrothermalFunction.THERMAL_CONDUCTIVITY_MOISTURE_DEPENDENT) {
                            insertAbove.setEnabled(index != 0 && model.getHeatCondMoisIsEditable());
                            removeRow.setEnabled(index != 0 && model.getHeatCondMoisIsEditable());
                        } else {
                            insertAbove.setEnabled(index != 0 || (function == HygrothermalFunction.MOISTURE_STORAGE
                                    && (model.getCoord().get(0).getX() != 0 || model.getCoord().get(0).getY() != 0)));
                            removeRow.setEnabled(index != 0 || (function == HygrothermalFunction.MOISTURE_STORAGE
                                    && (model.getCoord().get(0).getX() != 0 || model.getCoord().get(0).getY() != 0)));
                        }
                    } else {
                        insertAbove.setEnabled(function == HygrothermalFunction.ENTHALPY);
                        removeRow.setEnabled(false);
                    }
                });
                int index = contextMenu.getComponentIndex(removeRows);
                if (index > -1) {
                    contextMenu.remove(removeRows);
                    contextMenu.add(removeRow, null, index);
                }
            }
            // Only a tabulated moisture conductivity table restricts insert below and import to
            // the unlocked state. Every other function keeps them enabled.
            if (function == HygrothermalFunction.THERMAL_CONDUCTIVITY_MOISTURE_DEPENDENT && model.getCoord().isTabulated()) {
                insertBelow.setEnabled(model.getHeatCondMoisIsEditable());
                setEntriesEditable.setEnabled(!model.getHeatCondMoisIsEditable());
                fromFile.setEnabled(model.getHeatCondMoisIsEditable());
            } else {
                insertBelow.setEnabled(true);
                setEntriesEditable.setEnabled(false);
                fromFile.setEnabled(true);
            }
        }
    }

    @Override
    public void updateData() {
        hygroChart.clearChart();
        hygroChart.getPlot().clearDomainMarkers();
        hygroChart.getPlot().clearDomainAxes();
        DBTableModel model = (DBTableModel) table.getModel();
        model.setColumnIdentifiers(function.getColHeads());
        XYItemRenderer renderer = hygroChart.getPlot().getRenderer();

        approxParamTitle.setVisible(false);
        for (int i = 0; i < PARAM_SIZE; i++) {
            approxParamName[i].setVisible(false);
            // The listener is detached while the field is cleared, so setValue(null) cannot fire
            // `actionPerformed` and re-enter `updateData`.
            approxParamWertTF[i].removeActionListener(HygroPanel.this);
            approxParamWertTF[i].setValue(null);
            approxParamWertTF[i].setToolTipText(null);
            approxParamWertTF[i].addActionListener(HygroPanel.this);
            approxParamWertLabel[i].setVisible(false);
        }

        NumberAxis domainAxis = new NumberAxis();
        domainAxis.setLabelFont(CHART_FONT);
        domainAxis.setTickLabelFont(CHART_FONT);
        domainAxis.setAutoRange(true);
        domainAxis.setAutoTickUnitSelection(true);
        hygroChart.getPlot().setDomainAxis(domainAxis);

        NumberAxis numberAxis = new NumberAxis();
        numberAxis.setLabelFont(CHART_FONT);
        numberAxis.setTickLabelFont(CHART_FONT);
        numberAxis.setAutoRange(true);
        numberAxis.setAutoTickUnitSelection(true);
        // Clears any number format left from an earlier view, since the axis objects are created
        // fresh but the plot keeps other settings.
        numberAxis.setNumberFormatOverride(null);

        DecimalScientificFormat dsf = new DecimalScientificFormat();

        // The liquid transport branches may move the uf label to the top, so its bottom anchors
        // are restored on every redraw.
        ufMarker.setLabelAnchor(RectangleAnchor.BOTTOM_LEFT);
        ufMarker.setLabelTextAnchor(TextAnchor.BOTTOM_RIGHT);
        // -1 marks "not found". For a tabulated moisture storage, a value comes from a point lying
        // exactly at the check humidity of U80 or UF.
        double u80YValue = -1.0;
        double ufYValue = -1.0;
        Function<Humidity.Relative, Water.Content> moisture = createFunction1();
        if (!feuchteSpFkt.isGenerated()) {
            moisture.assign(feuchteSpFkt);
            for (Item<Humidity.Relative, Water.Content> aMoisture1 : moisture) {
                if (isEquals(aMoisture1.getX(), Check.U80.phi())) {
                    u80YValue = aMoisture1.getY(unit());
                }
                if (isEquals(aMoisture1.getX(), Check.UF.phi())) {
                    ufYValue = aMoisture1.getY(unit());
                }
            }
            // When no point hits the U80 humidity p, the code interpolates linearly between the
            // largest x below p (starting from (0, 0)) and the smallest x above p (starting from
            // (1, 0)). Example: neighbours (0.6, 10) and (0.9, 40) with p at 0.75 give 10 +
            // 0.15·30/0.3 = 25.
            if (moisture.size() > 1 && isEquals(u80YValue, -1.0)) {
                double xSmaller = 0.0;
                double xGreater = 1.0;
                double ySmaller = 0.0;
                double yGreater = 0.0;
                for (Item<Humidity.Relative, Water.Content> aMoisture : moisture) {
                    if (aMoisture.getX() > xSmaller && aMoisture.getX() < Check.U80.phi()) {
                        xSmaller = aMoisture.getX();
                        ySmaller = aMoisture.getY(unit());
                    }
                }
                for (int i = moisture.size() - 1; i >= 0; i--) {
                    if (moisture.get(i).getX() <= xGreater && moisture.get(i).getX() > Check.U80.phi()) {
                        xGreater = moisture.get(i).getX();
                        yGreater = moisture.get(i).getY(unit());
                    }
                }
                assert xGreater > xSmaller;
                u80YValue = ySmaller + (Check.U80.phi() - xSmaller) * (yGreater - ySmaller) / (xGreater - xSmaller);
            }
        } else {
            u80YValue = referenceWaterContent.getValue(unit());
            ufYValue = freeWaterSaturation.getValue(unit());
        }

        // Secondary domain axis drawn in the background colour, so it takes space but stays
        // invisible. Liquid transport and moisture conductivity replace it with a visible
        // normalised water content axis.
        NumberAxis axis2 = new NumberAxis("invisible");
        axis2.setLabelPaint(this.getBackground());
        axis2.setTickLabelPaint(this.getBackground());
        axis2.setRange(0.0, 1.0);
        axis2.setTickUnit(new NumberTickUnit(1));
        hygroChart.getPlot().setDomainAxis(1, axis2);

        hygroChart.getPlot().setDomainPannable(true);
        hygroChart.getPlot().setRangePannable(true);

        if (!allowEditing) {
            setTableEditable(false);
        }
        // Resets renderers that the one-point moisture storage view may have replaced.
        table.setDefaultEditor(String.class, cellEditor);
        table.setDefaultRenderer(String.class, cellRenderer);
        table.setDefaultRenderer(Double.class, cellRenderer);
        table.setDefaultRenderer(Integer.class, cellRenderer);
        ratC2.setVisible(false);

        // interpolieren, falls es nur einen Punkt gibt
        isIntFeucht.set(!feuchteSpFkt.isGenerated() && feuchteSpFkt.size() == 1);
        switch (function) {
            case MOISTURE_STORAGE:
                // Chart copy: the table gets either the generated copy or the stored function
                // itself, so cell edits land directly in feuchteSpFkt.
                final Function<Humidity.Relative, Water.Content> msf = createFunction1();

                genCheckBox.setText(Translator.translate("button.approx"));
                genCheckBox.setVisible(true);
                ratC2.setVisible(ENABLE_RAT_C2);
                approxParamName[0].translate("refWaterContent", Prop.WC);
                approxParamName[1].translate("freeWaterSaturation", Prop.WC);
                final boolean generated = feuchteSpFkt.isGenerated();

                if (generated) {
                    msf.assign(generateHygroFunction(HygrothermalFunction.MOISTURE_STORAGE));
                    model.setData(msf);
                } else {
                    msf.assign(feuchteSpFkt);
                    model.setData(feuchteSpFkt);
                }
                // Fields show only positive values, otherwise they stay empty. The table is locked
                // while the function is generated.
                if (allowEditing) {
                    double wc = referenceWaterContent.getValue(unit());
                    if (wc > 0) {
                        approxParamWertTF[0].setValue(wc);
                    } else {
                        approxParamWertTF[0].setValue(null);
                    }
                    double ws = freeWaterSaturation.getValue(unit());
                    if (ws > 0) {
                        approxParamWertTF[1].setValue(ws);
                    } else {
                        approxParamWertTF[1].setValue(null);
                    }
                    setTableEditable(!generated);
                } else {
                    approxParamWertLabel[0].setText(referenceWaterContent.getValue(unit(), dsf));
                    approxParamWertLabel[1].setText(freeWaterSaturation.getValue(unit(), dsf));
                }

                genCheckBox.setSelected(generated);
                approxParamTitle.setVisible(generated);
                setApproxParamVisible(generated);
                hygroChart.getPlot().setRangeAxis(numberAxis);

                // A single point is shown as the interpolated curve from ApproxHygroFunctions, in
                // light green, on a 0.5 to 1 humidity range. The table also shows that curve,
                // which is why `tableChanged` rebuilds feuchteSpFkt from it.
                if (msf.size() == 1) {
                    renderer.setSeriesPaint(0, LIGHT_GREEN);
                    table.setDefaultRenderer(String.class, greenCellRenderer);
                    domainAxis.setRange(0.5, 1);
                    domainAxis.setTickUnit(new NumberTickUnit(.1));
                    Function<Humidity.Relative, Water.Content> coordIntFeucht = ApproxHygroFunctions.getIntFeuchteSpFkt(data);
                    hygroChart.setChart(coordIntFeucht, function);
                    model.setData(coordIntFeucht);
                } else {
                    renderer.setSeriesPaint(0, DARK_GREEN);
                    domainAxis.setRange(0.0, 1);
                    domainAxis.setTickUnit(new NumberTickUnit(.2));
                    // Either the ratC2 box or the global rational interpolation switch selects the
                    // chart variant that receives the material.
                    if (ratC2.isSelected() || Global.isRationalInterpolation()) {
                        hygroChart.setChart(msf, function, data);
                    } else {
                        hygroChart.setChart(msf, function);
                    }
                }

                // Keeps the auto-ranged lower bound and sets the upper bound to exactly four ticks
                // above it. Example: an auto upper bound of 37 gives a tick of 10, so the axis
                // runs from 0 to 40.
                final Range range = numberAxis.getRange();
                final double upper = range.getUpperBound();
                final double tickUnit = getTickUnit(upper);

                numberAxis.setTickUnit(new NumberTickUnit(tickUnit));
                numberAxis.setRange(range.getLowerBound(), range.getLowerBound() + ANZ_CHART_ROWS * tickUnit);
                break;
            case LIQUID_TRANSPORT_COEFFICIENT_SUCTION:
                renderer.setSeriesPaint(0, Color.BLUE);
                genCheckBox.setText(Translator.translate("generate"));
                genCheckBox.setVisible(true);
                approxParamName[0].translate("refWaterContent", Prop.WC);
                approxParamName[1].translate("freeWaterSaturation", Prop.WC);
                approxParamName[2].translate(Prop.ABS_COEFF);
                final boolean generated2 = fluessigTransSaug.isGenerated();
                final Function<Water.Content, LiquidTransportCoefficient> liq;
                if (generated2) {
                    @SuppressWarnings("unchecked")
                    final Function<? extends GuiUnitValue<?>, ? extends GuiUnitValue<?>> gen = generateHygroFunction(HygrothermalFunction.LIQUID_TRANSPORT_COEFFICIENT_SUCTION);
                    // Chart coordinates come from getCoordLog10 with the material porosity, while
                    // the table shows the untransformed function.
                    liq = waterContentLog10(gen);
                    model.setData(gen);
                } else {
                    liq = fluessigTransSaug.getCoordLog10(data.getPorosity().getUnitValue());
                    model.setData(fluessigTransSaug);
                }

                // Also shows the u80 and uf values read from moisture storage as tooltips on the
                // first two fields.
                updateApproxParams(u80YValue, ufYValue, dsf, generated2);

                genCheckBox.setSelected(generated2);
                approxParamTitle.setVisible(generated2);
                setApproxParamVisible(generated2);
                hygroChart.getPlot().setRangeAxis(numberAxis);

                hygroChart.setChart(liq, function);

                // The domain ends at the last x. JFreeChart rejects a zero-length range with
                // IllegalArgumentException, for example when the last x is 0, and the auto range
                // then stays.
                final int size = liq.size();
                if (size > 0) {
                    try {
                        domainAxis.setRange(0, liq.get(size - 1).getX());
                    } catch (IllegalArgumentException ignored) {
                    }
                } else {
                    domainAxis.setRange(0.0, 1.0);
                }

                // Replaces the plain axis with a WufiNumberAxis whose ticks and range
                // `setAxisProperties` derives from the log10 y values.
                final WufiNumberAxis wufiNumberAxis = new WufiNumberAxis("");
                hygroChart.getPlot().setRangeAxis(wufiNumberAxis);
                setAxisProperties(wufiNumberAxis, liq);

                axis2 = new NumberAxis(Translator.translate("normWaterContent") + " [ - ]");
                axis2.setLabelFont(CHART_FONT);
                axis2.setTickLabelFont(CHART_FONT);
                axis2.setRange(0.0, 1.0);
                axis2.setTickUnit(new NumberTickUnit(.2));
                hygroChart.getPlot().setDomainAxis(1, axis2);

                // With one point or none there is nothing between u80 and uf to mark, so the
                // markers are skipped.
                if (liq.size() <= 1) {
                    break;
                }

                double u80MarkerValue, ufMarkerValue;
                // A generated function is built from the scalars, so the markers show those.
                // Otherwise they show the moisture storage readings from above.
                if (generated2) {
                    u80MarkerValue = referenceWaterContent.getValue(unit());
                    ufMarkerValue = freeWaterSaturation.getValue(unit());
                } else {
                    u80MarkerValue = u80YValue;
                    ufMarkerValue = ufYValue;
                }
                u80Marker.setValue(u80MarkerValue);
                u80Marker.setLabelPaint(Color.BLUE);
                // When uf equals the porosity value times 1000, the same maximum used as wmax
                // elsewhere, the marker is drawn 2 units left of it so it stays off that bound.
                if (isEquals(ufMarkerValue, data.getPorosity().getValue(unit()) * 1000)) {
                    ufMarker.setValue(ufMarkerValue - 2);
                } else {
                    ufMarker.setValue(ufMarkerValue);
                }
                ufMarker.setLabelPaint(Color.BLUE);
                // If uf lies closer to u80 than 20 % of porosity·1000, the uf label moves to the
                // top so the two labels do not overlap. Example: porosity 0.3 gives a limit of 60,
                // so u80 = 50 and uf = 90 trigger the move.
                if (ufMarkerValue - u80MarkerValue < data.getPorosity().getValue(unit()) * 1000 * 0.2) {
                    ufMarker.setLabelAnchor(RectangleAnchor.TOP_RIGHT);
                    ufMarker.setLabelTextAnchor(TextAnchor.TOP_LEFT);
                }

                hygroChart.getPlot().addDomainMarker(u80Marker);
                hygroChart.getPlot().addDomainMarker(ufMarker);

                // Re-evaluates validation after isIntFeucht and the data may have changed in this
                // redraw.
                validatedTransportFunctionSaug.updateValidation();
                break;
            case LIQUID_TRANSPORT_COEFFICIENT_REDISTRIBUTION:
                // Same steps as suction, for the redistribution function and in dark blue.
                renderer.setSeriesPaint(0, DARK_BLUE);
                genCheckBox.setText(Translator.translate("generate"));
                genCheckBox.setVisible(true);
                approxParamName[0].translate("refWaterContent", Prop.WC);
                approxParamName[1].translate("freeWaterSaturation", Prop.WC);
                approxParamName[2].translate(Prop.ABS_COEFF);
                final boolean generated3 = fluessigTransWeit.isGenerated();

                final Function<Water.Content, LiquidTransportCoefficient> redi;

                if (generated3) {
                    @SuppressWarnings("unchecked")
                    final Function<? extends GuiUnitValue<?>, ? extends GuiUnitValue<?>> gen = generateHygroFunction(HygrothermalFunction.LIQUID_TRANSPORT_COEFFICIENT_REDISTRIBUTION);
                    redi = waterContentLog10(gen);
                    model.setData(gen);
                } else {
                    redi = fluessigTransWeit.getCoordLog10(data.getPorosity().getUnitValue());
                    model.setData(fluessigTransWeit);
                }

                updateApproxParams(u80YValue, ufYValue, dsf, generated3);

                genCheckBox.setSelected(generated3);
                approxParamTitle.setVisible(generated3);
                setApproxParamVisible(generated3);
                hygroChart.getPlot().setRangeAxis(numberAxis);

                hygroChart.setChart(redi, function);

                final int size2 = redi.size();
                if (size2 > 0) {
                    try {
                        domainAxis.setRange(0, redi.get(size2 - 1).getX());
                    } catch (IllegalArgumentException ignored) {
                    }
                } else {
                    domainAxis.setRange(0.0, 1.0);
                }

                final WufiNumberAxis wufiNumberAxis1 = new WufiNumberAxis("");
                hygroChart.getPlot().setRangeAxis(wufiNumberAxis1);
                setAxisProperties(wufiNumberAxis1, redi);

                axis2 = new NumberAxis(Translator.translate("normWaterContent") + " [ - ]");
                axis2.setLabelFont(CHART_FONT);
                axis2.setTickLabelFont(CHART_FONT);
                axis2.setRange(0.0, 1.0);
                axis2.setTickUnit(new NumberTickUnit(.2));
                hygroChart.getPlot().setDomainAxis(1, axis2);

                if (redi.size() <= 1) {
                    break;
                }

                double u80MarkerValue2, ufMarkerValue2;
                if (generated3) {
                    u80MarkerValue2 = referenceWaterContent.getValue(unit());
                    ufMarkerValue2 = freeWaterSaturation.getValue(unit());
                } else {
                    u80MarkerValue2 = u80YValue;
                    ufMarkerValue2 = ufYValue;
                }
                u80Marker.setValue(u80MarkerValue2);
                u80Marker.setLabelPaint(DARK_BLUE);
                if (isEquals(ufMarkerValue2, data.getPorosity().getValue(unit()) * 1000)) {
                    ufMarker.setValue(ufMarkerValue2 - 2);
                } else {
                    ufMarker.setValue(ufMarkerValue2);
                }
                ufMarker.setLabelPaint(DARK_BLUE);
                if (ufMarkerValue2 - u80MarkerValue2 < data.getPorosity().getValue(unit()) * 1000 * 0.2) {
                    ufMarker.setLabelAnchor(RectangleAnchor.TOP_RIGHT);
                    ufMarker.setLabelTextAnchor(TextAnchor.TOP_LEFT);
                }

                hygroChart.getPlot().addDomainMarker(u80Marker);
                hygroChart.getPlot().addDomainMarker(ufMarker);

                // Re-evaluates redistribution validation after this redraw.
                validatedTransportFunctionWeit.updateValidation();
                break;
            case THERMAL_CONDUCTIVITY_MOISTURE_DEPENDENT:
                // Chart copy, so the extra end point added below never reaches the stored function
                // or the table.
                final Function<Water.Content, Conductivity> hm = createFunction4();
                renderer.setSeriesPaint(0, Color.RED);
                genCheckBox.setText(Translator.translate("generate"));
                genCheckBox.setVisible(true);
                approxParamName[0].translate("thermCondSuppl.moistureDependent", Prop.COND_SUPPL);

                final boolean generated1 = waermeLeitFeucht.isGenerated();
                if (generated1) {
                    @SuppressWarnings("unchecked")
                    final Function<Water.Content, Conductivity> gen =
                            this.<Water.Content, Conductivity>generateHygroFunction(HygrothermalFunction.THERMAL_CONDUCTIVITY_MOISTURE_DEPENDENT);
                    hm.assign(gen);
                    model.setData(hm);
                } else {
                    // An empty tabulated table gets a first point from the dry conductivity,
                    // written into the stored function itself.
                    if (waermeLeitFeucht.isEmpty()) {
                        final Item<Water.Content, Conductivity> itemFeucht
                                = createFirstWaermeLeitFeucht(waermeLeitFeucht, data.getHeatConductivity().getUnitValue());
                        waermeLeitFeucht.add(itemFeucht);
                    }
                    hm.assign(waermeLeitFeucht);
                    model.setData(waermeLeitFeucht);
                }

                // The supplement field accepts zero, unlike the water content fields.
                updateApproxParamsSupplement(dsf, generated1, thermalConductivitySupplement);

                genCheckBox.setSelected(generated1);
                approxParamTitle.setVisible(generated1);
                setApproxParamVisible(generated1);

                int size1;
                size1 = hm.size();
                // Extends the chart copy flat to the maximum water content. Example: last point
                // (100, 0.8) and porosity 0.25 add (250, 0.8).
                if (size1 > 0) {
                    double wmax = data.getPorosity().getValue(unit()) * 1000.0;
                    final Item<Water.Content, Conductivity> max = hm.createItem();

                    max.setX(new Water.Content(dsf.format(wmax)), SI);
                    String yValue = hm.get(size1 - 1).getYValue(SI);
                    max.setY(new Conductivity(yValue), SI);
                    hm.add(max);
                }
                hygroChart.getPlot().setRangeAxis(numberAxis);
                hygroChart.setChart(hm, function);

                // Counted again because the extra end point changed the size. The domain therefore
                // ends at the maximum water content.
                size1 = hm.size();
                if (size1 > 0) {
                    try {
                        domainAxis.setRange(0, hm.get(size1 - 1).getX());
                    } catch (IllegalArgumentException ignored) {
                    }
                } else {
                    domainAxis.setRange(0.0, 1.0);
                }

                axis2 = new NumberAxis(Translator.translate("normWaterContent") + " [ - ]");
                axis2.setLabelFont(CHART_FONT);
                axis2.setTickLabelFont(CHART_FONT);
                axis2.setRange(0.0, 1.0);
                axis2.setTickUnit(new NumberTickUnit(.2));
                hygroChart.getPlot().setDomainAxis(1, axis2);
                break;
            case WATER_VAPOUR_DIFFUSION_RESISTANCE_FACTOR:
                // Diffusion resistance cannot be generated, so the checkbox and parameter slots
                // stay hidden and the table is editable whenever editing is allowed.
                final Function<Humidity.Relative, Permeability> diff = createFunction5();
                renderer.setSeriesPaint(0, DARK_LILA);
                genCheckBox.setVisible(false);
                setApproxParamVisible(false);

                diff.assign(wasserDampfDiffFeucht);
                model.setData(wasserDampfDiffFeucht);
                if (allowEditing) {
                    setTableEditable(true);
                }

                size1 = diff.size();
                // Add value for relative humidity 1.0
                if (size1 > 0 && Math.abs(diff.get(size1 - 1).getX() - 1.0) > 1e-5) {
                    final Item<Humidity.Relative, Permeability> last = diff.createItem();

                    last.setX(new Humidity.Relative("1.0"), SI);
                    String yValue = diff.get(size1 - 1).getYValue(SI);
                    if (yValue == null || yValue.isEmpty()) {
                        yValue = "1E-8";
                        diff.get(size1 - 1).setY(new Permeability(yValue), SI);
                    }
                    last.setY(new Permeability(yValue), SI);
                    diff.add(last);
                }

                // Logarithmic axis can't display zero values
                boolean updateChart = true;
                // Any y below 1e-8 skips setChart, leaving the cleared chart with only its axes.
                for (final Item<Humidity.Relative, Permeability> aDiff : diff) {
                    if (aDiff.getY() < 1e-8) {
                        updateChart = false;
                        break;
                    }
                }

                if (updateChart) {
                    hygroChart.setChart(diff, function);
                }

                domainAxis.setRange(0.0, 1.0);
                domainAxis.setTickUnit(new NumberTickUnit(.2));

                // Log axis whose upper bound is rounded up to the next power of ten. Panning is
                // turned off for it.
                final LogarithmicAxis logAxis = new LogarithmicAxis(" ");
                logAxis.setLabelFont(CHART_FONT);
                logAxis.setTickLabelFont(CHART_FONT);
                logAxis.setAutoRange(true);
                logAxis.setAutoTickUnitSelection(true);
                logAxis.setAutoRangeNextLogFlag(true);

                logAxis.setNumberFormatOverride(dsf);
                hygroChart.getPlot().setRangeAxis(logAxis);
                hygroChart.getPlot().setDomainPannable(false);
                hygroChart.getPlot().setRangePannable(false);
                break;
            case THERMAL_CONDUCTIVITY_TEMPERATURE_DEPENDENT:
                final Function<Temperature, Conductivity> ht = createFunction6();
                renderer.setSeriesPaint(0, DARK_ORANGE);
                genCheckBox.setText(Translator.translate("generate"));
                genCheckBox.setVisible(true);
                approxParamName[0].translate("thermCondSuppl.temperatureDependent", Prop.COND_SUPPL_THERM);
                final boolean generated4 = waermeLeitTemp.isGenerated();

                if (generated4) {
                    @SuppressWarnings("unchecked")
                    final Function<Temperature, Conductivity> gen =
                            this.<Temperature, Conductivity>generateHygroFunction(HygrothermalFunction.THERMAL_CONDUCTIVITY_TEMPERATURE_DEPENDENT);
                    ht.assign(gen);
                    model.setData(ht);
                } else {
                    ht.assign(waermeLeitTemp);
                    // The second argument is the temperature that `tableChanged` reads back with
                    // getNotAllowedX to treat its row as the dry conductivity.
                    model.setData(waermeLeitTemp, new Temperature("10"));
                }

                updateApproxParamsSupplement(dsf, generated4, thermalConductivitySupplementTemp);

                genCheckBox.setSelected(generated4);
                approxParamTitle.setVisible(generated4);
                setApproxParamVisible(generated4);

                size1 = ht.size();
                // only one value?
                if (size1 == 1) {
                    final Item<Temperature, Conductivity> max = ht.createItem();
                    max.setX(new Temperature("20.0"), SI);
                    String yValue = ht.get(0).getYValue(SI);
                    max.setY(new Conductivity(yValue), SI);
                    ht.add(max);
                }
                hygroChart.getPlot().setRangeAxis(numberAxis);
                hygroChart.setChart(ht, function);

                size1 = ht.size();

                // The domain spans the first to the last temperature. An empty table shows -20 to
                // 80 in SI converted to the display unit, with conductivity from 0 to 2.
                if (size1 > 0) {
                    try {
                        domainAxis.setRange(ht.get(0).getX(), ht.get(size1 - 1).getX());
                    } catch (IllegalArgumentException ignored) {
                    }
                } else {
                    domainAxis.setRange(new Temperature("-20.0", SI).getValue(unit()),
                            new Temperature("80.0", SI).getValue(unit()));
                    domainAxis.setTickUnit(new NumberTickUnit(
                            new Temperature("10.0", SI).getValue(unit())));
                    numberAxis.setRange(0.0, 2.0);
                    numberAxis.setTickUnit(new NumberTickUnit(.5));
                }
                break;
            case ENTHALPY:
                final Function<Temperature, SpecificEnthalpy> ent = createFunction7();
                renderer.setSeriesPaint(0, Color.YELLOW);
                genCheckBox.setVisible(false);
                setApproxParamVisible(false);

                ent.assign(enthalpTemp);
                model.setData(enthalpTemp);
                if (allowEditing) {
                    setTableEditable(true);
                }

                hygroChart.getPlot().setRangeAxis(numberAxis);
                hygroChart.setChart(ent, function);

                // An empty enthalpy table gets a default view of 0 to 40 degrees in SI converted
                // to the display unit, with enthalpy from 0 to 10.
                if (ent.isEmpty()) {
                    domainAxis.setRange(new Temperature("0.0", SI).getValue(unit()),
                            new Temperature("40.0", SI).getValue(unit()));
                    domainAxis.setTickUnit(new NumberTickUnit(
                            new Temperature("10.0", SI).getValue(unit())));
                    numberAxis.setRange(0.0, 10.0);
                    numberAxis.setTickUnit(new NumberTickUnit(2.0));
                }
                break;
            case EMPTY:
                // Shows an empty function and hides the generate box, so nothing can be edited
                // before a choice is made.
                final Function<Humidity.Relative, Water.Content> coord = createFunction1();
                coord.clear();
                genCheckBox.setText("");
                genCheckBox.setVisible(true);
                genCheckBox.setSelected(false);
                genCheckBox.setVisible(false);

                hygroChart.getPlot().setRangeAxis(numberAxis);
                hygroChart.setChart(coord, function);
                model.setData(coord);
                setApproxParamVisible(false);
                break;
            default:
                break;
        }

        // Column 1 holds x. The temperature-based functions need the editor that allows negative
        // values, and all others use the positive-only editor.
        TableColumn column = table.getColumnModel().getColumn(1);

        if (function == HygrothermalFunction.THERMAL_CONDUCTIVITY_TEMPERATURE_DEPENDENT
                || function == HygrothermalFunction.ENTHALPY) {
            column.setCellEditor(cellEditorTemperature);
            column.setCellRenderer(cellRendererTemperature);
        } else {
            column.setCellEditor(cellEditor);
        }
        hygroChart.setXAxisLabel(function);
        hygroChart.setYAxisLabel(function);
        setTableProperties();
        model.fireTableDataChanged();
    }

    /**
     * With editing, a supplement of zero or more is shown, and the table is locked while the
     * function is generated. Without editing, the value goes to the label as formatted text.
     */
    private void updateApproxParamsSupplement(DecimalScientificFormat dsf, boolean generated, UnitValue supplement) {
        if (allowEditing) {
            double cs = supplement.getValue(unit());
            if (cs >= 0) {
                approxParamWertTF[0].setValue(cs);
            } else {
                approxParamWertTF[0].setValue(null);
            }
            setTableEditable(!generated);
        } else {
            approxParamWertLabel[0].setText(supplement.getValue(unit(), dsf));
        }
    }

    /**
     * Fills the three liquid transport slots. Water contents and the absorption coefficient appear
     * only when positive. For a tabulated multi-point moisture storage, the tooltips show the u80
     * and uf water contents read from it for comparison.
     */
    private void updateApproxParams(double u80YValue, double ufYValue, DecimalScientificFormat dsf, boolean generated) {
        if (allowEditing) {
            double wc = referenceWaterContent.getValue(unit());
            if (wc > 0) {
                approxParamWertTF[0].setValue(wc);
            } else {
                approxParamWertTF[0].setValue(null);
            }
            if (!feuchteSpFkt.isGenerated() && !isIntFeucht.get()) {
                approxParamWertTF[0].setToolTipText("u80: " + dsf.format(u80YValue));
            }
            double ws = freeWaterSaturation.getValue(unit());
            if (ws > 0) {
                approxParamWertTF[1].setValue(ws);
            } else {
                approxParamWertTF[1].setValue(null);
            }
            if (!feuchteSpFkt.isGenerated() && !isIntFeucht.get()) {
                approxParamWertTF[1].setToolTipText("uf: " + dsf.format(ufYValue));
            }
            double ac = waterAbsorptionCoefficient.getValue(unit());
            if (ac > 0) {
                approxParamWertTF[2].setValue(ac);
            } else {
                approxParamWertTF[2].setValue(null);
            }
            setTableEditable(!generated);
        } else {
            approxParamWertLabel[0].setText(referenceWaterContent.getValue(unit(), dsf));
            approxParamWertLabel[1].setText(freeWaterSaturation.getValue(unit(), dsf));
            approxParamWertLabel[2].setText(waterAbsorptionCoefficient.getValue(unit(), dsf));
        }
    }

    /**
     * Casts the log10 coordinate function of a generated liquid transport function, computed with
     * the material porosity, to its concrete type.
     */
    private Function<Water.Content, LiquidTransportCoefficient> waterContentLog10(
            final Function<? extends GuiUnitValue<?>, ? extends GuiUnitValue<?>> gen) {
        return (Function<Water.Content, LiquidTransportCoefficient>) gen.getCoordLog10(data.getPorosity().getUnitValue());
    }

    /* (non-Javadoc)
     * @see de.syvalio.db.gui.DataPanel#setTableProperties()
     */
    @Override
    protected void setTableProperties() {
        // Without editing, the whole table is disabled. The first column is narrowed to 30 pixels.
        table.setEnabled(allowEditing);

        final TableColumnModel model = table.getColumnModel();

        if (model != null && model.getColumnCount() > 0) {
            final TableColumn tc0 = model.getColumn(0);

            if (tc0 != null) {
                tc0.setPreferredWidth(30);
            }
        }
    }

    /**
     * @param visible Visibility of approximation-Parameters (including their labels)
     * @param toIndex Number of parameters the visibility applies to; the remaining ones are hidden
     */
    private void setApproxParamVisible(boolean visible, int toIndex) {
        // Shows or hides the first toIndex slots and always hides the rest. Example: toIndex 1
        // with visible true shows only slot 0.
        for (int i = 0; i < toIndex; i++) {
            approxParamName[i].setVisible(visible);
            approxParamWertTF[i].setVisible(visible);
            approxParamWertLabel[i].setVisible(visible);
        }
        for (int i = toIndex; i < PARAM_SIZE; i++) {
            approxParamName[i].setVisible(false);
            approxParamWertTF[i].setVisible(false);
            approxParamWertLabel[i].setVisible(false);
        }
    }

    private void setApproxParamVisible(boolean visible) {
        // The slot count comes from the current function's textFields().
        setApproxParamVisible(visible, function.textFields());
    }

    /**
     * Returns a tick step so that four steps cover `upper` rounded up within its decade. Examples:
     * 0.37 rounds to 1 and gives 0.25; 5.2 rounds to 6 and gives ceil(1.5) = 2; 0.05 gives 0.1/4 =
     * 0.025. Values below 0.001, including 0, give 1.0.
     */
    private double getTickUnit(double upper) {
        assert upper <= 10_000.0;

        if (upper >= 0.001 && upper <= 0.01) {
            upper = Math.ceil(upper / .01);
            return upper / ANZ_CHART_ROWS * .01;
        }
        if (upper > .01 && upper <= 0.1) {
            upper = Math.ceil(upper / .1);
            return upper / ANZ_CHART_ROWS * .1;
        }
        if (upper > .1 && upper <= 1) {
            upper = Math.ceil(upper);
            return upper / ANZ_CHART_ROWS;
        }
        if (upper > 1 && upper <= 10) {
            upper = Math.ceil(upper);
            return Math.ceil(upper / ANZ_CHART_ROWS);
        }
        if (upper > 10 && upper <= 100) {
            upper = Math.ceil(upper / 10);
            upper = upper * 10;
            return Math.ceil(upper / ANZ_CHART_ROWS);
        }
        if (upper > 100 && upper <= 1_000) {
            upper = Math.ceil(upper / 100);
            upper = upper * 100;
            return Math.ceil(upper / ANZ_CHART_ROWS);
        }
        if (upper > 1_000 && upper <= 10_000) {
            upper = Math.ceil(upper / 1_000);
            upper = upper * 1_000;
            return Math.ceil(upper / ANZ_CHART_ROWS);
        }
        return 1.0;
    }

    /**
     * Sets ticks and range of a log axis from the log10 of the y values. Negative y give NaN and
     * are dropped. A zero y gives negative infinity, which becomes -12. With a spread, the step is
     * a quarter of it: below 0.5 it snaps to 0.5, 0.1, 0.05 or 0.01 and the lower bound is floored
     * to one decimal, otherwise it is rounded and the lower bound floored. Equal values use 0.25.
     * Example: y from 1e-9 to 1e-5 gives step 1 and range -9 to -5.
     */
    private void setAxisProperties(NumberAxis axis, Function<? extends UnitValue, ? extends UnitValue> coord) {
        if (!coord.isEmpty()) {
            final TreeSet<Double> yLog10 =
                    coord.stream()
                            .map(aCoord -> Math.log10(aCoord.getY()))
                            .filter(val -> !val.isNaN())
                            .collect(Collectors.toCollection(TreeSet::new));
            double range1 = yLog10.first();
            double range2 = yLog10.last();
            double height, tickUnit;
            tickUnit = 0;

            if (range2 > range1) {
                if (Double.isInfinite(range1)) {
                    range1 = -12; //Meistens nicht das niedrigst-darstellbare auf der y-Achse
                }
                height = (range2 - range1);
                tickUnit = height / 4;
                if (Math.round(tickUnit) < 1) {
                    if (tickUnit > 0.1 && tickUnit <= 0.5) {
                        tickUnit = 0.5;
                    } else if (tickUnit > 0.05 && tickUnit <= 0.1) {
                        tickUnit = 0.1;
                    } else if (tickUnit > 0.01 && tickUnit <= 0.05) {
                        tickUnit = 0.05;
                    } else if (tickUnit <= 0.01) {
                        tickUnit = 0.01;
                    }

                    range1 = Math.floor(range1 * 10) / 10; // auf eine Nachkommastelle abgerundet
                } else {
                    tickUnit = Math.round(tickUnit);
                    range1 = Math.floor(range1);
                }
            } else if (isEquals(range2, range1)) { //Wertebereich = 0
                tickUnit = 0.25;
                range1 = Math.floor(range1);
            }

            range2 = getRange2(range1, range2, tickUnit);

            axis.setTickUnit(new NumberTickUnit(tickUnit));
            axis.setRange(range1, range2);
        } else {
            // An empty function gets a fixed axis from -12 to -4 in steps of 2.
            axis.setTickUnit(new NumberTickUnit(2));
            axis.setRange(-12, -4);
        }
    }

    /**
     * Returns the first bound range1 + (4 + i)·tickUnit that reaches range2, so the axis has at
     * least four intervals. Example: range1 -10, step 1, range2 -4.5 gives -4. tickUnit must be
     * positive or the loop never ends.
     */
    private double getRange2(double range1, double range2, double tickUnit) {
        int i = 0;
        double boundary;
        do {
            boundary = range1 + (ANZ_CHART_ROWS + i) * tickUnit;
            i++;
        } while (boundary < range2);
        return boundary;
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * javax.swing.event.TableModelListener#tableChanged(javax.swing.event.TableModelEvent
     * )
     */
    @Override
    public void tableChanged(TableModelEvent e) {
        // Runs only for the editable model. Each branch writes the change into the material or a
        // stored function, then redraws.
        final int row = e.getFirstRow();
        final int col = e.getColumn();

        if (e.getType() == TableModelEvent.DELETE) {
            // The table showed the interpolated curve, so the stored function is replaced by that
            // curve and the deleted rows are removed from the last to the first, keeping lower
            // indices valid. Example: rows 2 to 4 are removed as 4, 3, then 2.
            if (function == HygrothermalFunction.MOISTURE_STORAGE && isIntFeucht.get()) {
                feuchteSpFkt.assign(ApproxHygroFunctions.getIntFeuchteSpFkt(data));

                for (int rowIndex = e.getLastRow(); rowIndex >= row; rowIndex--) {
                    feuchteSpFkt.getItems().remove(rowIndex);
                }
                updateData();
            }
        } else if (e.getType() == TableModelEvent.UPDATE) {
            // Ignores whole-table updates (row -1) and column 0. Only the x and y columns carry
            // data.
            if (row >= 0 && col > 0) {
                final DBTableModel model = (DBTableModel) table.getModel();

                if (function == HygrothermalFunction.MOISTURE_STORAGE) {
                    // With one interpolated point, the edit is applied to a fresh copy of the
                    // interpolated curve: column 1 sets humidity and column 2 sets water content.
                    // A tabulated multi-point table already edits feuchteSpFkt directly.
                    if (isIntFeucht.get()) {
                        feuchteSpFkt.assign(ApproxHygroFunctions.getIntFeuchteSpFkt(data));
                        final String value = (String) model.getValueAt(row, col);
                        Item<Humidity.Relative, Water.Content> item = feuchteSpFkt.getItems().get(row);
                        if (col == 1) {
                            item.setX(new Humidity.Relative(value));
                        } else {
                            item.setY(new Water.Content(value));
                        }
                        feuchteSpFkt.getItems().set(row, item);
                    }
                } else if (function == HygrothermalFunction.WATER_VAPOUR_DIFFUSION_RESISTANCE_FACTOR
                        && row == 0) {
                    final String value = (String) model.getValueAt(row, col);
                    data.setDiffusionResistance(value);
                } else if (function == HygrothermalFunction.THERMAL_CONDUCTIVITY_MOISTURE_DEPENDENT
                        && row == 0) {
                    final String value = (String) model.getValueAt(row, col);
                    data.setHeatConductivity(value);
                    updateHeatConductivity();
                } else if (function == HygrothermalFunction.THERMAL_CONDUCTIVITY_TEMPERATURE_DEPENDENT
                        && compareDouble(waermeLeitTemp.get(row).getX(unit()),
                        model.getNotAllowedX().getValue(unit()))) {
                    final String value = (String) model.getValueAt(row, col);
                    data.setHeatConductivity(value);
                    updateHeatConductivity();
                }
                updateData();
            }
        } else if (e.getType() == TableModelEvent.INSERT) {
            ; // Dürfte über TableChangedListener nicht vorkommen!
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent
     * )
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        // Handles Enter in the parameter fields. Unchanged, empty or invalid text is dropped,
        // otherwise the value is written into the scalar for the current function. After the
        // redraw, the caret or focus is restored.
        boolean isValid = true;
        if (e.getSource() instanceof FormattedDecimalField) {
            FormattedDecimalField field = (FormattedDecimalField) e.getSource();
            isValid = field.isValidated();

            final String command = e.getActionCommand();

            // Accepts commands of three characters made of "tf" and one digit, whose digit indexes
            // previousText. Other commands skip the change check.
            if (command.length() == TF_0.length() && Pattern.matches(TF_0.substring(0, 2) + "\\d",
                    command)) {
                final int i = Integer.parseInt(command.substring(2));
                final String previousText = this.previousText[i];
                final String text = field.getText();

                // The text is stored before the checks, so retyping a rejected value does not
                // count as unchanged. Example: pressing Enter twice on "25" redraws only once.
                this.previousText[i] = text;
                if (text.isEmpty() || previousText.equals(text) || !isValid) {
                    return;
                }
            }
        }

        // Moisture storage and both conductivity views only store the value. Liquid transport also
        // checks the water contents against moisture storage.
        switch (function) {
            case MOISTURE_STORAGE:
                if (TF_0.equals(e.getActionCommand())) {
                    referenceWaterContent.setValue(approxParamWertTF[0].getText(), unit());
                } else if (TF_1.equals(e.getActionCommand())) {
                    freeWaterSaturation.setValue(approxParamWertTF[1].getText(), unit());
                }
                break;
            case LIQUID_TRANSPORT_COEFFICIENT_SUCTION:
                isValid = validateTransportCoefficients(e, isValid);
                validatedTransportFunctionSaug.updateValidation();
                break;
            case LIQUID_TRANSPORT_COEFFICIENT_REDISTRIBUTION:
                isValid = validateTransportCoefficients(e, isValid);
                validatedTransportFunctionWeit.updateValidation();
                break;
            case THERMAL_CONDUCTIVITY_MOISTURE_DEPENDENT:
                if (TF_0.equals(e.getActionCommand())) {
                    thermalConductivitySupplement.setValue(approxParamWertTF[0].getText(), unit());
                }
                break;
            case THERMAL_CONDUCTIVITY_TEMPERATURE_DEPENDENT:
                if (TF_0.equals(e.getActionCommand())) {
                    thermalConductivitySupplementTemp.setValue(approxParamWertTF[0].getText(), unit());
                }
                break;
            default:
                break;
        }

        // The caret is saved because `updateData` clears and refills the field. It is restored
        // afterwards, clamped to the new text length.
        int caretPosition = -1;
        JTextComponent textField = null;
        if (e.getSource() instanceof JTextComponent) {
            textField = (JTextComponent) e.getSource();
            caretPosition = textField.getCaretPosition();
        }

        updateData();

        if (!(e.getSource() instanceof Component)) {
            requestFocusInWindow();
        } else if (isValid) {
            if (textField != null) {
                final int pos = Math.min(caretPosition, textField.getDocument().getLength());
                textField.setCaretPosition(pos);
                textField.moveCaretPosition(pos);
            }
        } else {
            ((Component) e.getSource()).requestFocusInWindow();
            if (textField != null) {
                textField.selectAll();
            }
        }
    }

    /**
     * Stores the field value in the matching scalar. Reference and free water content are then
     * checked against moisture storage. The absorption coefficient leaves the incoming validity
     * unchanged.
     */
    private boolean validateTransportCoefficients(ActionEvent e, boolean isValid) {
        if (TF_0.equals(e.getActionCommand())) {
            referenceWaterContent.setValue(approxParamWertTF[0].getText(), unit());
            isValid = checkAndWarn(Check.U80);
        } else if (TF_1.equals(e.getActionCommand())) {
            freeWaterSaturation.setValue(approxParamWertTF[1].getText(), unit());
            isValid = checkAndWarn(Check.UF);
        } else if (TF_2.equals(e.getActionCommand())) {
            waterAbsorptionCoefficient.setValue(approxParamWertTF[2].getText(), unit());
        }
        return isValid;
    }

    /**
     * Only for a tabulated moisture storage with more than one point. The code asks the solver
     * core for the water content at the check humidity and compares it with the scalar, warning
     * when they disagree. Generated or interpolated storage always counts as valid.
     */
    private boolean checkAndWarn(Check check) {
        boolean isValid = true;
        if (!feuchteSpFkt.isGenerated() && !isIntFeucht.get()) {
            // The lambda cannot assign a local variable, so the result travels out through a
            // one-element array.
            final double[] w = new double[1];
            Wufi1d.core(core -> {
                // Minimal two-element grid on 0 to 1, just enough for the core to accept material
                // 1 before the sorption lookup.
                final double[] xGrid = {0.0, 0.5, 1.0};
                final int[] ksGrid = {1, 1, 1};
                final int gn = 2;
                final int timeKs = 0;
                final double ksq = 0.0;
                final int randKsLeft = 0;
                // Each setup call returns an error code, which `check` only logs. The sequence
                // continues regardless.
                check(core.wufiSetGrid(gn, xGrid, timeKs, ksq, ksGrid, randKsLeft));

                // core.wufiSetMaterial(...) needs SI units
                check(core.wufiSetMaterial(1, data.getDensity().getValue(SI),
                        data.getPorosity().getValue(SI),
                        data.getHeatCapacity().getValue(SI), false));

                final int n = feuchteSpFkt.size();
                check(core.wufiSetMaterialFunction(1, MaterialFunction.Type.MOISTURE_STORAGE,
                        MaterialFunction.Mode.TABULATED, n, feuchteSpFkt.xValues(SI),
                        feuchteSpFkt.yValues(SI)));

                // core.wufiSoriso(...) returns SI units
                w[0] = core.wufiSoriso(1, check.phi());
            });
            // The core result is in SI, so it is wrapped as an SI water content before comparing
            // with the scalar from `getWaterContentForComparison`.
            final Water.Content wc = new Water.Content(Double.toString(w[0]), SI);
            isValid = check.isValid(getWaterContentForComparison(check), wc);
            if (!isValid) {
                JOptionPane.showMessageDialog(parent, Translator.translate("isInconsistent"),
                        Translator.translate("information"),
                        JOptionPane.WARNING_MESSAGE);
            }
        }

        return isValid;
    }

    /**
     * Writes into the given material, not the held one. Scalars are formatted in the display unit,
     * and the four water-content functions are passed with that material's porosity.
     */
    void assignTo(IMaterial data) {
        NumberFormat dsf = new DecimalScientificFormat();

        data.setReferenceWaterContent(referenceWaterContent.getValue(unit(), dsf));
        data.setFreeWaterSaturation(freeWaterSaturation.getValue(unit(), dsf));
        data.setWaterAbsorptionCoefficient(waterAbsorptionCoefficient.getValue(unit(), dsf));
        data.setThermalConductivitySupplementMoisture(thermalConductivitySupplement.getValue(unit(), dsf));
        data.setThermalConductivitySupplementTemperature(thermalConductivitySupplementTemp.getValue(unit(), dsf));

        assignWithPorosity(data);
        data.getDiffusionResistanceMoistureDependent().assign(wasserDampfDiffFeucht);
        data.getHeatConductivityTemperatureDependent().assign(waermeLeitTemp);
        data.getEnthalpyTemperatureDependent().assign(enthalpTemp);
    }

    /**
     * Update and add or set data to wasserDampfDiffFeucht
     */
    private void updateDiffusionResistance() {
        // The scalar diffusion resistance becomes the point at humidity 0. It is appended to an
        // empty table, otherwise it replaces index 0.
        Item<Humidity.Relative, Permeability> item = wasserDampfDiffFeucht.createItem();
        item.setX("0");
        item.setY(data.getDiffusionResistance().getValue());
        if (wasserDampfDiffFeucht.isEmpty()) {
            wasserDampfDiffFeucht.add(item);
        } else {
            wasserDampfDiffFeucht.getItems().set(0, item);
        }
    }

    /**
     * Assigns data to function with given porosity
     */
    private void assignWithPorosity(final IMaterial data) {
        // Only these four functions take porosity. Diffusion, temperature conductivity and
        // enthalpy are copied without it in `assignTo`.
        final Porosity porosity = data.getPorosity().getUnitValue();
        data.getMoistureStorageFunction().assign(feuchteSpFkt, porosity);
        data.getLiquidTransportSuction().assign(fluessigTransSaug, porosity);
        data.getLiquidTransportRedistribution().assign(fluessigTransWeit, porosity);
        data.getHeatConductivityMoistureDependent().assign(waermeLeitFeucht, porosity);
    }

    /* (non-Javadoc)
     * @see de.syvalio.db.gui.DataPanel#isValidated()
     */
    @Override
    public boolean isValidated() {
        return validator.isValidated();
    }

    @Override
    public void validationChanged(boolean validated) {
        // Repaints the list so the pink backgrounds follow the new validation state.
        lFunctions.repaint();
        lFunctions.revalidate();
        super.validationChanged(validated);
    }

    private Function<? extends GuiUnitValue<?>, ? extends GuiUnitValue<?>> getFunction() {
        return getFunction(function);
    }

    /**
     * EMPTY and ENTHALPY both reach the default branch and return enthalpTemp.
     */
    private Function<? extends GuiUnitValue<?>, ? extends GuiUnitValue<?>> getFunction(final HygrothermalFunction func) {
        switch (func) {
            case MOISTURE_STORAGE:
                return feuchteSpFkt;
            case LIQUID_TRANSPORT_COEFFICIENT_SUCTION:
                return fluessigTransSaug;
            case LIQUID_TRANSPORT_COEFFICIENT_REDISTRIBUTION:
                return fluessigTransWeit;
            case THERMAL_CONDUCTIVITY_MOISTURE_DEPENDENT:
                return waermeLeitFeucht;
            case WATER_VAPOUR_DIFFUSION_RESISTANCE_FACTOR:
                return wasserDampfDiffFeucht;
            case THERMAL_CONDUCTIVITY_TEMPERATURE_DEPENDENT:
                return waermeLeitTemp;
            default:
                return enthalpTemp;
        }
    }

    HygrothermalFunction getHygrothermalFunction() {
        return function;
    }

    void setHygrothermalFunction(HygrothermalFunction function) {
        // Setting the list index fires `valueChanged`, which reads the function back from the list
        // and redraws. It relies on ordinal matching the list position.
        this.function = function;

        if (function == HygrothermalFunction.EMPTY) {
            lFunctions.clearSelection();
        } else {
            lFunctions.setSelectedIndex(function.ordinal());
        }
    }

    /**
     * Replaces every item with pairs taken from values: even positions are x and odd positions are
     * y, as the import fills them. An odd size would fail on the last get.
     */
    @SuppressWarnings("unchecked")
    private <X extends GuiUnitValue<?>, Y extends GuiUnitValue<?>>
    void addImportedData(List<String> values, Function<X, Y> function) {
        final Items<X, Y> items = function.getItems();
        Item<X, Y> item;

        items.clear();
        for (int i = 0; i < values.size(); i += 2) {
            item = function.createItem();
            item.setX(values.get(i));
            item.setY(values.get(i + 1));
            items.add(item);
        }
    }

    /**
     * Same as `addImportedData`, but also returns the y of the last row whose x parses to 10, with
     * a comma read as a dot. Example: "10,0" and "0.45" yield Optional "0.45".
     */
    @SuppressWarnings("unchecked")
    private <X extends GuiUnitValue<?>, Y extends GuiUnitValue<?>>
    Optional<String> addImportedDataForWLFTemp(List<String> values, Function<X, Y> function) {
        Optional<String> newConductivity = Optional.empty();
        final Items<X, Y> items = function.getItems();
        Item<X, Y> item;

        items.clear();
        for (int i = 0; i < values.size(); i += 2) {
            if (isEquals(Double.parseDouble(values.get(i).replace(',', '.')), 10)) {
                newConductivity = Optional.of(values.get(i + 1));
            }
            item = function.createItem();
            item.setX(values.get(i));
            item.setY(values.get(i + 1));
            items.add(item);
        }
        return newConductivity;
    }

    /**
     * Generate a hygrothermal function based on other functions and scalar values
     *
     * @param funcId ID of function to generate
     */
    @SuppressWarnings("unchecked")
    private <X extends UnitValue, Y extends UnitValue> Function<X, Y> generateFunction(HygrothermalFunction funcId) {
        if (funcId == HygrothermalFunction.MOISTURE_STORAGE) {
            final Function<X, Y> approxFsp = ApproxHygroFunctions.cast(createFunction1());

            ApproxHygroFunctions.approxFunction(data.getDensity().getUnitValue(),
                    data.getPorosity().getUnitValue(),
                    data.getHeatCapacity().getUnitValue(),
                    data.getHeatConductivity().getUnitValue(),
                    referenceWaterContent, freeWaterSaturation,
                    waterAbsorptionCoefficient,
                    thermalConductivitySupplement,
                    thermalConductivitySupplementTemp, funcId, null, approxFsp);

            return approxFsp;
        } else {
            final Function<Humidity.Relative, Water.Content> fsp = createFunction1();
            if (feuchteSpFkt.isGenerated()) {
                final Function<Humidity.Relative, Water.Content> approxFsp = createFunction1();
                ApproxHygroFunctions.approxFunction(data.getDensity().getUnitValue(),
                        data.getPorosity().getUnitValue(),
                        data.getHeatCapacity().getUnitValue(),
                        data.getHeatConductivity().getUnitValue(),
                        referenceWaterContent, freeWaterSaturation,
                        waterAbsorptionCoefficient,
                        thermalConductivitySupplement,
                        thermalConductivitySupplementTemp, HygrothermalFunction.MOISTURE_STORAGE,
                        null, approxFsp);
                fsp.assign(approxFsp);
            } else {
                fsp.assign(feuchteSpFkt);
            }
            final Function<? extends UnitValue, ? extends UnitValue> generatedFunction;

            switch (funcId) {
                case LIQUID_TRANSPORT_COEFFICIENT_SUCTION:
                    generatedFunction = createFunction2();
                    break;
                case LIQUID_TRANSPORT_COEFFICIENT_REDISTRIBUTION:
                    generatedFunction = createFunction3();
                    break;
                case THERMAL_CONDUCTIVITY_MOISTURE_DEPENDENT:
                    generatedFunction = createFunction4();
                    break;
                case THERMAL_CONDUCTIVITY_TEMPERATURE_DEPENDENT:
                    generatedFunction = createFunction6();
                    break;
                default:
                    throw new IllegalStateException("Not implemented");
            }

            ApproxHygroFunctions.approxFunction(data.getDensity().getUnitValue(),
                    data.getPorosity().getUnitValue(),
                    data.getHeatCapacity().getUnitValue(),
                    data.getHeatConductivity().getUnitValue(),
                    referenceWaterContent, freeWaterSaturation,
                    waterAbsorptionCoefficient,
                    thermalConductivitySupplement,
                    thermalConductivitySupplementTemp,
                    funcId, fsp, generatedFunction);
            return ApproxHygroFunctions.cast(generatedFunction);
        }
    }

    /**
     * generate a hygrothermal function (based on other functions and scalar values)
     *
     * @param funcId ID of function to generate
     * @return generated function
     */
    private <X extends UnitValue, Y extends UnitValue> Function<X, Y> generateHygroFunction(
            HygrothermalFunction funcId) {
        final Function<X, Y> gen;

        switch (funcId) {
            case MOISTURE_STORAGE:
                gen = generateFunction(HygrothermalFunction.MOISTURE_STORAGE);
                break;
            case LIQUID_TRANSPORT_COEFFICIENT_SUCTION:
            case LIQUID_TRANSPORT_COEFFICIENT_REDISTRIBUTION:
                final Function<Water.Content, LiquidTransportCoefficient> liqTrans;
                if (referenceWaterContent.getValue(SI) > 0 && freeWaterSaturation.getValue(SI) > 0) {
                    if (waterAbsorptionCoefficient.getValue(SI) > 0) {
                        liqTrans = generateFunction(funcId);
                    } else {
                        liqTrans = prepareGenLiquidTrans(funcId, true);
                    }
                } else {
                    liqTrans = prepareGenLiquidTrans(funcId, false);
                }
                gen = cast(liqTrans);
                break;
            case THERMAL_CONDUCTIVITY_MOISTURE_DEPENDENT:
                gen = generateFunction(HygrothermalFunction.THERMAL_CONDUCTIVITY_MOISTURE_DEPENDENT);
                break;
            case THERMAL_CONDUCTIVITY_TEMPERATURE_DEPENDENT:
                gen = generateFunction(HygrothermalFunction.THERMAL_CONDUCTIVITY_TEMPERATURE_DEPENDENT);
                break;
            default:
                throw new IllegalStateException("Not implemented");
        }
        return gen;
    }

    /**
     * Keeps the first point and shifts each later y by the dry conductivity change weighted with
     * (wmax − x)/wmax, so the shift fades to zero at maximum water content. Example: old 0.5, new
     * 0.6, wmax 300, point (150, 0.9) becomes 0.95. Requires a non-empty table.
     */
    private Function<Water.Content, Conductivity> adjustThermalConductivityMoisture() {
        final Function<Water.Content, Conductivity> thermalMoistureAdjusted = createFunction4();
        final DecimalScientificFormat dsf = new DecimalScientificFormat(3);
        final Items<Water.Content, Conductivity> items = waermeLeitFeucht.getItems();

        //Item for moisture content 0
        Item<Water.Content, Conductivity> adjusted = waermeLeitFeucht.createItem();
        adjusted.setX(waermeLeitFeucht.get(0).getXValue());
        adjusted.setY(waermeLeitFeucht.get(0).getYValue());
        thermalMoistureAdjusted.add(adjusted);

        //other Items depend on porosity
        for (int i = 1; i < items.size(); i++) {
            adjusted = waermeLeitFeucht.createItem();

            adjusted.setX(waermeLeitFeucht.get(i).getXValue());
            double xValue = waermeLeitFeucht.get(i).getX(SI);
            double yValue = waermeLeitFeucht.get(i).getY(SI);
            double wmax = data.getPorosity().getValue(SI) * 1000;
            double newYValue = (wmax - xValue) / wmax
                    * (data.getHeatConductivity().getValue(SI) - oldThermalConductivity.getValue(SI)) + yValue;
            adjusted.setY(new Conductivity(dsf.format(newYValue)), SI);

            thermalMoistureAdjusted.add(adjusted);
        }

        return thermalMoistureAdjusted;
    }

    /**
     * Shifts each y by the full change in dry conductivity. Example: old 0.5 and new 0.6 turn (20,
     * 0.7) into (20, 0.8), while (10, 0.6) keeps its value.
     */
    private Function<Temperature, Conductivity> adjustThermalConductivityTemperature() {
        final Function<Temperature, Conductivity> thermalTemperatureAdjusted = createFunction6();
        final DecimalScientificFormat dsf = new DecimalScientificFormat(3);
        final Items<Temperature, Conductivity> items = waermeLeitTemp.getItems();
        double yDiff = data.getHeatConductivity().getValue(SI) - oldThermalConductivity.getValue(SI);

        //all items depend on yDiff but if x == 10.0 then y will not be changed.
        for (int i = 0; i < items.size(); i++) {
            Item<Temperature, Conductivity> adjusted = waermeLeitTemp.createItem();

            adjusted.setX(waermeLeitTemp.get(i).getXValue());
            if (compareDouble(waermeLeitTemp.get(i).getX(unit()), 10.0)) {
                adjusted.setY(waermeLeitTemp.get(i).getYValue());
            } else {
                double newYValue = waermeLeitTemp.get(i).getY(SI) + yDiff;
                adjusted.setY(new Conductivity(dsf.format(newYValue)), SI);
            }

            thermalTemperatureAdjusted.add(adjusted);
        }

        return thermalTemperatureAdjusted;
    }

    /**
     * Prepare default liquid transport function with the point zero and, if withXValues is set,
     * u_w and u_fw (all with value 0)
     *
     * @param funcId ID of function to generate
     * @return the default liquid transport function
     */
    private Function<Water.Content, LiquidTransportCoefficient> prepareGenLiquidTrans(HygrothermalFunction funcId,
                                                                                      boolean withXValues) {
        final Function<Water.Content, LiquidTransportCoefficient> gen;

        if (funcId == HygrothermalFunction.LIQUID_TRANSPORT_COEFFICIENT_SUCTION) {
            gen = createFunction2();
        } else if (funcId == HygrothermalFunction.LIQUID_TRANSPORT_COEFFICIENT_REDISTRIBUTION) {
            gen = createFunction3();
        } else {
            throw new IllegalArgumentException();
        }

        Item<Water.Content, LiquidTransportCoefficient> item = gen.createItem();

        item.setX(new Water.Content("0"));
        item.setY(new LiquidTransportCoefficient("0"));
        gen.add(item);

        if (withXValues) {
            final DecimalScientificFormat dsf = new DecimalScientificFormat();

            item = gen.createItem();
            item.setX(new Water.Content(referenceWaterContent.getValue(unit(), dsf)));
            item.setY(new LiquidTransportCoefficient("0"));
            gen.add(item);

            item = gen.createItem();
            item.setX(new Water.Content(freeWaterSaturation.getValue(unit(), dsf)));
            item.setY(new LiquidTransportCoefficient("0"));
            gen.add(item);
        }

        return gen;
    }

    /**
     * Check error code and log an exception if error code > 0
     *
     * @param ec error code to check
     */
    private void check(int ec) {
        if (ec > 0) {
            try {
                throw new Exception("Errorcode: " + ec);
            } catch (Exception e) {
                logger.error(e.getMessage(), e);
            }
        }
    }

    /**
     * Copies the selected cells in the table to clipboard
     */
    private void doCopy() {
        final int[] rows = table.getSelectedRows();
        if (rows.length > 0) {
            final StringBuilder data = new StringBuilder();
            for (int row : rows) {
                final Object value1 = table.getValueAt(row, 1);
                final Object value2 = table.getValueAt(row, 2);
                data.append(value1).append("\t").append(value2).append("\n");
            }
            final StringSelection selection = new StringSelection(data.toString());
            final Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
            clipboard.setContents(selection, selection);
        }
    }

    /**
     * Pastes the content of clipboard in the table
     */
    private void doPaste() {
        final Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        final Transferable content = clipboard.getContents(this);
        final EditableHygroTableModel model = (EditableHygroTableModel) table.getModel();

        if (content != null
                && model.getCoord().isTabulated()
                && (function != HygrothermalFunction.THERMAL_CONDUCTIVITY_MOISTURE_DEPENDENT
                || heatCondIsEditable.get())) {
            int[] rows = table.getSelectedRows();

            try {
                final String data = content.getTransferData(DataFlavor.stringFlavor).toString();
                // A limit of 0 drops trailing empty strings, so the final newline written by
                // `doCopy` does not become an extra row.
                final String[] sstring = data.split("\n", 0);

                // When the line count equals the selection, the lines overwrite the selected rows
                // in place, starting at the first selected one.
                if (sstring.length == rows.length) { // Ersetzen der selektierten Zeilen
                    int row = rows[0];
                    for (final String str : sstring) {
                        final String[] sstringRow = str.split("\t", 0);
                        this.table.setValueAt(sstringRow[0], row, 1);
                        if (sstringRow.length > 1) this.table.setValueAt(sstringRow[1], row, 2);
                        row++;
                    }
                } else { // Ersetzen aller Zeilen
                    // Otherwise, after confirmation, the lines overwrite rows from row 0, add rows
                    // as needed and remove any rows left over. Example: 5 rows and 3 lines leave
                    // rows 0 to 2 and remove rows 3 and 4.
                    final int value = JOptionPane.showConfirmDialog(parent, Translator.translate(
                            "insert.entries.countNotEquals"), Translator.translate("warning"),
                            JOptionPane.YES_NO_OPTION,
                            JOptionPane.QUESTION_MESSAGE);

                    if (value == JOptionPane.YES_OPTION) {
                        int row = 0;
                        final int rowCount = table.getModel().getRowCount();

                        for (String str : sstring) {
                            if (row >= rowCount) {
                                ((EditableHygroTableModel) table.getModel()).addRow(row);
                            }

                            final String[] sstringRow = str.split("\t", -1);
                            table.setValueAt(sstringRow[0], row, 1);
                            if (sstringRow.length > 1) table.setValueAt(sstringRow[1], row, 2);
                            row++;
                        }

                        final int[] index = IntStream.range(row, rowCount).toArray();
                        if (index.length > 0) {
                            ((EditableHygroTableModel) table.getModel()).removeRows(index);
                        }
                    }
                }
            } catch (UnsupportedFlavorException | IOException ex) {
                logger.error(ex.getMessage(), ex);
            }
        }

        updateData();
    }

    /**
     * Removes the last two children of the list panel, the parameter panel and the trailing glue,
     * then rebuilds them with fields instead of labels. Afterwards it installs a fresh editable
     * model listened to by this panel.
     */
    void enableEditing(boolean enable) {
        allowEditing = enable;
        int anzComponents = listPanel.getComponentCount();

        listPanel.remove(anzComponents - 1);
        anzComponents = listPanel.getComponentCount();
        listPanel.remove(anzComponents - 1);
        genCheckBox.setEnabled(enable);

        approxPanel = createApproxPanel();

        listPanel.add(approxPanel);
        listPanel.add(Box.createVerticalGlue());
        listPanel.validate();

        DBTableModel model = new EditableHygroTableModel(getFunction());

        model.setColumnIdentifiers(HygrothermalFunction.EMPTY.getColHeads());
        model.addTableModelListener(this);
        table.setModel(model);
        setTableProperties();
        updateData();
    }

    /**
     * Creates the approximation parameter panel
     *
     * @return approximation parameter panel
     */
    private JPanel createApproxPanel() {
        final JPanel panel = new JPanel(new GridBagLayout());
        final GridBagConstraints gc = new GridBagConstraints();

        gc.insets.bottom = 5;
        gc.fill = GridBagConstraints.NONE;

        for (int i = 0; i < PARAM_SIZE; i++) {
            gc.gridx = 0;
            gc.gridy = i;
            gc.weightx = 1;
            gc.fill = GridBagConstraints.HORIZONTAL;
            gc.anchor = GridBagConstraints.WEST;
            gc.insets.right = 5;
            panel.add(approxParamName[i], gc);

            gc.gridx = 2;
            gc.weightx = 0;
            gc.fill = GridBagConstraints.NONE;
            gc.anchor = GridBagConstraints.EAST;
            gc.insets.right = 0;

            if (allowEditing) {
                panel.add(approxParamWertTF[i], gc);
                approxParamWertTF[i].setMinimumSize(approxParamWertTF[i].getPreferredSize());
            } else {
                panel.add(approxParamWertLabel[i], gc);
            }
        }

        gc.gridx = 0;
        gc.gridy = 1;
        gc.weighty = 1;
        gc.fill = GridBagConstraints.VERTICAL;
        final Component glue = Box.createHorizontalGlue();
        panel.add(glue, gc);

        return panel;
    }

    /**
     * Set first moisture and temperature dependent thermal conductivity to dry thermal conductivity
     */
    private void updateHeatConductivity() {
        // The moisture table gets this point appended when empty, otherwise it replaces index 0.
        // The temperature table gets its first point through Functions.setFirstItem.
        final Item<Water.Content, Conductivity> itemFeucht
                = createFirstWaermeLeitFeucht(waermeLeitFeucht, data.getHeatConductivity().getUnitValue());

        if (waermeLeitFeucht.isEmpty()) {
            waermeLeitFeucht.add(itemFeucht);
        } else {
            waermeLeitFeucht.getItems().set(0, itemFeucht);
        }

        final Item<Temperature, Conductivity> itemTemp =
                Functions.createFirstWaermeLeitTemp(waermeLeitTemp, data.getHeatConductivity().getUnitValue());
        Functions.setFirstItem(waermeLeitTemp, itemTemp);
    }

    /**
     * Stores the unit values returned by the material's getters. The parameter fields then change
     * these objects, and `assignTo` writes their values back.
     */
    private void setScalars(IMaterial data) {
        setScalars(data.getReferenceWaterContent().getUnitValue(),
                data.getFreeWaterSaturation().getUnitValue(),
                data.getWaterAbsorptionCoefficient().getUnitValue(),
                data.getThermalConductivitySupplementMoisture().getUnitValue(),
                data.getThermalConductivitySupplementTemperature().getUnitValue()
        );
    }

    private void setScalars(Water.Content referenceWaterContent,
                            Water.Content freeWaterSaturation,
                            Water.AbsorptionCoefficient waterAbsorptionCoefficient,
                            Conductivity.Supplement thermalConductivitySupplement,
                            Conductivity.Supplement.Thermal thermalConductivitySupplementTemp) {
        this.referenceWaterContent = referenceWaterContent;
        this.freeWaterSaturation = freeWaterSaturation;
        this.waterAbsorptionCoefficient = waterAbsorptionCoefficient;
        this.thermalConductivitySupplement = thermalConductivitySupplement;
        this.thermalConductivitySupplementTemp = thermalConductivitySupplementTemp;
    }

    /**
     * Maps a check to the scalar it is compared with: UF to free water saturation and U80 to
     * reference water content. Any other check throws.
     */
    private Water.Content getWaterContentForComparison(Check check) {
        switch (check) {
            case UF:
                return freeWaterSaturation;
            case U80:
                return referenceWaterContent;
            default:
                throw new IllegalArgumentException("not valid");
        }
    }

    public BooleanProperty heatCondIsEditableProperty() {
        return heatCondIsEditable;
    }

    /**
     * Acts only when the dry conductivity differs from the snapshot, and shifts only tabulated
     * tables. The snapshot is then renewed so a second call does not shift again.
     */
    void adjustThermalConductivity() {
        DecimalScientificFormat dsf = new DecimalScientificFormat(3);
        logger.debug("adjustThermalConductivity, oldThermalConductivity: {}", oldThermalConductivity.getValue(SI, dsf));
        if (!data.getHeatConductivity().getUnitValue().equals(oldThermalConductivity)) {
            logger.debug("WLF will be adjusted");
            if (waermeLeitFeucht.isTabulated()) {
                waermeLeitFeucht.assign(adjustThermalConductivityMoisture());
            }
            if (waermeLeitTemp.isTabulated()) {
                waermeLeitTemp.assign(adjustThermalConductivityTemperature());
            }
            oldThermalConductivity = data.getHeatConductivity().getUnitValue();
        }
    }

    /**
     * Shows the text of the entry under the mouse as the tooltip. The mouse listener updates the
     * tooltip text on every move, and the override returns that component-wide text rather than a
     * per-event one.
     */
    private static class TooltipList<E> extends JList<E> {
        private static final long serialVersionUID = 8369485984264185227L;

        TooltipList() {
            addMouseMotionListener(new MouseMotionAdapter() {
                @Override
                public void mouseMoved(final MouseEvent e) {
                    final Object source = e.getSource();

                    if (source instanceof TooltipList) {
                        final TooltipList<?> list = (TooltipList<?>) source;
                        final ListModel<?> model = list.getModel();
                        final int index = list.locationToIndex(e.getPoint());

                        if (index > -1) {
                            list.setToolTipText(null);
                            final String text = (String) model.getElementAt(index);
                            list.setToolTipText(text);
                        }
                    }
                }
            });
        }

        @Override
        public String getToolTipText(final MouseEvent e) {
            return super.getToolTipText();
        }
    }

    /**
     * Handles the context menu by comparing the action command with the translated item labels.
     * Every path except an aborted import ends in a redraw.
     */
    private class TableActionListener implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {
            final boolean insertAbove = Translator.translate("insert.entry.above").equals(e.getActionCommand());
            final boolean insertBelow = Translator.translate("insert.entry.below").equals(e.getActionCommand());

            if (insertAbove || insertBelow) {
                // An empty table gets its first row without needing a selection.
                if (table.getModel().getRowCount() == 0) {
                    ((EditableHygroTableModel) table.getModel()).addRow(0);
                } else {
                    int index = table.getSelectedRow();

                    // Insert below uses the next index. Inserting into a conductivity table also
                    // unlocks its entries.
                    if (index >= 0) {
                        if (insertBelow) {
                            index++;
                        }

                        ((EditableHygroTableModel) table.getModel()).addRow(index);
                        if (function == HygrothermalFunction.THERMAL_CONDUCTIVITY_MOISTURE_DEPENDENT
                                || function == HygrothermalFunction.THERMAL_CONDUCTIVITY_TEMPERATURE_DEPENDENT) {
                            setHeatCondEditable();
                        }
                    } else {
                        JOptionPane.showMessageDialog(parent, Translator.translate(
                                        "selectRequested"),
                                Translator.translate("information"), JOptionPane.WARNING_MESSAGE);
                    }
                }
            } else if (Translator.translate("remove.entry").equals(e.getActionCommand())
                    || Translator.translate("remove.entries").equals(e.getActionCommand())) {
                // Removes every selected row, or asks for a selection when there is none.
                final int index[] = table.getSelectedRows();

                if (index.length > 0) {
                    ((EditableHygroTableModel) table.getModel()).removeRows(index);
                } else {
                    JOptionPane.showMessageDialog(parent, Translator.translate(
                                    "selectRequested"),
                            Translator.translate("information"), JOptionPane.WARNING_MESSAGE);
                }
            } else if (Translator.translate("setEditable.entries").equals(e.getActionCommand())) {
                setHeatCondEditable();
            } else if (Translator.translate("fromFile").equals(e.getActionCommand())) {
                // The chooser opens in the last import directory, and the chosen file's directory
                // is stored for next time.
                final JFileChooser fc = new JFileChooser(DBConfig.asciiFilePath());
                final int returnVal = fc.showOpenDialog(parent);

                if (returnVal == JFileChooser.APPROVE_OPTION) {
                    if (function == HygrothermalFunction.THERMAL_CONDUCTIVITY_MOISTURE_DEPENDENT
                            || function == HygrothermalFunction.THERMAL_CONDUCTIVITY_TEMPERATURE_DEPENDENT) {
                        setHeatCondEditable();
                    }
                    File file = fc.getSelectedFile();
                    DBConfig.asciiFilePath(file.getParentFile());

                    final List<String> values = new ArrayList<>();
                    try (BufferedReader br = Files.newBufferedReader(file.toPath(), Charset.defaultCharset())) {
                        String zeile = br.readLine();
                        // Temperature-based tables need the pattern that allows a negative first
                        // number.
                        final Pattern linePattern =
                                function == HygrothermalFunction.ENTHALPY
                                        || function == HygrothermalFunction.THERMAL_CONDUCTIVITY_TEMPERATURE_DEPENDENT
                                        ? NEGATIVE_NUMBER_PATTERN
                                        : POSITIVE_NUMBER_PATTERN;

                        // Blank lines are skipped. The first line that does not match shows an
                        // error and returns before any data is changed.
                        while (zeile != null) {
                            zeile = zeile.trim();
                            if (!zeile.isEmpty()) {
                                final Matcher matcher = linePattern.matcher(zeile);

                                if (matcher.matches()) {
                                    values.add(matcher.group(1));
                                    values.add(matcher.group(2));
                                } else {
                                    JOptionPane.showMessageDialog(parent, Translator.translate(
                                                    "invalidInputData"), Translator.translate("error"),
                                            JOptionPane.ERROR_MESSAGE);
                                    return;
                                }
                            }

                            zeile = br.readLine();
                        }
                    } catch (IOException ex) {
                        logger.error(ex.getMessage(), ex);
                        values.clear();
                    }
                    if (values.isEmpty()) {
                        JOptionPane.showMessageDialog(parent, Translator.translate("invalidInputData"),
                                Translator.translate("error"), JOptionPane.ERROR_MESSAGE);
                        return;
                    }

                    final DBTableModel model = (DBTableModel) table.getModel();
                    switch (function) {
                        case MOISTURE_STORAGE:
                            addImportedData(values, feuchteSpFkt);
                            model.setData(feuchteSpFkt);
                            break;
                        case LIQUID_TRANSPORT_COEFFICIENT_SUCTION:
                            addImportedData(values, fluessigTransSaug);
                            model.setData(fluessigTransSaug);
                            break;
                        case LIQUID_TRANSPORT_COEFFICIENT_REDISTRIBUTION:
                            addImportedData(values, fluessigTransWeit);
                            model.setData(fluessigTransWeit);
                            break;
                        // The first imported y becomes the dry conductivity, then the first rows
                        // of both conductivity tables are rebuilt from it.
                        case THERMAL_CONDUCTIVITY_MOISTURE_DEPENDENT:
                            addImportedData(values, waermeLeitFeucht);
                            data.setHeatConductivity(values.get(1));
                            updateHeatConductivity();
                            model.setData(waermeLeitFeucht);
                            break;
                        case WATER_VAPOUR_DIFFUSION_RESISTANCE_FACTOR:
                            addImportedData(values, wasserDampfDiffFeucht);
                            // The first imported y becomes the scalar diffusion resistance, which
                            // is then written back as the first point.
                            data.setDiffusionResistance(values.get(1));
                            updateDiffusionResistance();
                            model.setData(wasserDampfDiffFeucht);
                            break;
                        case THERMAL_CONDUCTIVITY_TEMPERATURE_DEPENDENT:
                            // Dry conductivity changes only if the file contains a row at 10.
                            final Optional<String> newConductivity = addImportedDataForWLFTemp(values, waermeLeitTemp);
                            if (newConductivity.isPresent()) {
                                data.setHeatConductivity(newConductivity.get());
                                updateHeatConductivity();
                            }
                            model.setData(waermeLeitTemp);
                            break;
                        case ENTHALPY:
                            addImportedData(values, enthalpTemp);
                            model.setData(enthalpTemp);
                            break;
                        default:
                            logger.error("unknown function {}", function);
                            break;
                    }
                    model.fireTableDataChanged();
                }
            }
            updateData();
        }

        /**
         * Unlocks the conductivity entries of the current function in the model. It asks the
         * owning BasicPanel to update its editability when the parent is a MaterialDialog or
         * LayerFrame, then records the unlock in the property.
         */
        private void setHeatCondEditable() {
            final DBTableModel model = (DBTableModel) table.getModel();
            ((EditableHygroTableModel) model).setHeatConductivityEntriesEditable(function, true);
            model.fireTableDataChanged();
            BasicPanel basicPanel = null;
            if (parent instanceof MaterialDialog) {
                basicPanel = ((MaterialDialog) parent).getBasicPanel();
            } else if (parent instanceof LayerFrame) {
                basicPanel = ((LayerFrame) parent).getBasicPanel();
            }
            if (basicPanel != null) {
                basicPanel.setEditability();
            }
            heatCondIsEditable.set(true);
        }
    }

    /**
     * Listener for checkbox that determines whether approximation function is used
     */
    private class CheckBoxListener implements ActionListener {

        /*
         * (non-Javadoc)
         *
         * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent )
         */
        @Override
        public void actionPerformed(final ActionEvent e) {
            final JCheckBox cb = (JCheckBox) e.getSource();
            final boolean selected = cb.isSelected();

            switch (function) {
                case MOISTURE_STORAGE:
                    feuchteSpFkt.setGenerated(selected);
                    break;
                case LIQUID_TRANSPORT_COEFFICIENT_SUCTION:
                    if (isIntFeucht.get() && selected) {
                        JOptionPane.showMessageDialog(parent, Translator.translate("noGen"),
                                Translator.translate("warning"), JOptionPane.WARNING_MESSAGE);
                        break;
                    }
                    fluessigTransSaug.setGenerated(selected);
                    validatedTransportFunctionSaug.updateValidation();
                    break;
                case LIQUID_TRANSPORT_COEFFICIENT_REDISTRIBUTION:
                    if (isIntFeucht.get() && selected) {
                        JOptionPane.showMessageDialog(parent, Translator.translate("noGen"),
                                Translator.translate("warning"), JOptionPane.WARNING_MESSAGE);
                        break;
                    }
                    fluessigTransWeit.setGenerated(selected);
                    validatedTransportFunctionWeit.updateValidation();
                    break;
                case THERMAL_CONDUCTIVITY_MOISTURE_DEPENDENT:
                    waermeLeitFeucht.setGenerated(selected);
                    break;
                case THERMAL_CONDUCTIVITY_TEMPERATURE_DEPENDENT:
                    waermeLeitTemp.setGenerated(selected);
                    break;
                default:
                    logger.error("unknown function {}", function);
                    break;
            }
            updateData();
        }
    }

    /**
     * Paints elements in light green, used for the interpolated moisture storage function
     */
    private static class LightGreenCellRenderer extends HygroTableCellRenderer {
        private static final long serialVersionUID = 3601408058644867709L;

        LightGreenCellRenderer(@NotNull FormattedField formattedField) {
            super(formattedField);
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
                                                       int row, int column) {
            final Component comp = super.getTableCellRendererComponent(
                    table, value, isSelected, hasFocus, row, column);

            comp.setForeground(LIGHT_GREEN);
            return comp;
        }
    }

    /**
     * Passes a predicate selecting columns 1 and 2, the x and y columns.
     */
    private static class HygroTableCellRenderer extends DuplicateCellRenderer {
        private static final long serialVersionUID = 5591655442983484928L;

        HygroTableCellRenderer(@NotNull FormattedField formattedField) {
            super(formattedField, column -> column == 1 || column == 2);
        }
    }

}
