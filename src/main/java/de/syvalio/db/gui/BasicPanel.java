/*
 * Builds a two-column form of labels and numeric fields for the density, porosity, heat capacity,
 * heat conductivity and diffusion resistance of a material, with each field bound to the matching
 * material property. JavaFX bindings combine the material's locked flag with whether its related
 * hygrothermal functions are tabulated. These decide when a field is disabled, when heat capacity
 * shows "---" instead of a value, and when a hint tooltip appears. Pressing enter in a field asks
 * the parent window's hygro panel to refresh. Field validation is gathered and forwarded to this
 * panel's own listeners. setEditability links the heat conductivity editability flag to that same
 * hygro panel.
 */
package de.syvalio.db.gui;

import de.syvalio.db.IMaterial;
import de.syvalio.db.global.HygrothermalFunction;
import de.syvalio.db.util.Prop;
import de.syvalio.gui.BindingUtil;
import de.syvalio.gui.FieldBuilder;
import de.syvalio.gui.FormattedField;
import de.syvalio.gui.FormattedNumberField;
import de.syvalio.gui.TranslatedUnitLabelBuilder;
import de.syvalio.gui.translation.Translatable;
import de.syvalio.gui.translation.TranslationKey;
import de.syvalio.gui.translation.Translator;
import de.syvalio.gui.translation.format.DecimalScientificFormat;
import de.syvalio.gui.validator.Validatable;
import de.syvalio.gui.validator.ValidationListener;
import de.syvalio.gui.validator.ValidationListenerHandler;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.binding.StringBinding;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BasicPanel extends JPanel implements ActionListener, Validatable, ValidationListener {

    private static final long serialVersionUID = 6529079892561583931L;

    private final FormattedField txtFldDensity;
    private final FormattedField txtFldPorosity;
    private final FormattedNumberField txtFldHeatCap;
    private final FormattedField txtFldHeatCond;
    private final FormattedField txtFldDiffRes;

    private final Window parent;
    private final ValidationListenerHandler handler = new ValidationListenerHandler();

    /**
     * Hint texts that the tooltip listeners set on their fields; heatCond uses a fixed key, while
     * the other two read "see" followed by the translated function name.
     */
    private final Translatable enthalpyToolTip;
    private final Translatable heatCondToolTip;
    private final Translatable diffResToolTip;

    /**
     * Read-only text for the heat capacity field: "---" while enthalpy is tabulated, otherwise the
     * capacity formatted in the current unit.
     */
    private final StringBinding heatCapBinding;
    private final BooleanBinding heatCapDisabled;
    private final StringProperty heatCapTextProperty;

    private final BooleanBinding showHeatCapToolTip;

    private final BooleanBinding diffResDisabled;

    private final BooleanBinding showDiffResToolTip;
    private final BooleanBinding showHeatCondToolTip;

    private final BooleanBinding heatCondDisabled;

    /**
     * True when heat conductivity is tabulated over moisture, over temperature, or over both.
     */
    private final BooleanBinding heatCondIsTabulated;

    /**
     * Hygro panel that heatCondTableIsEditableProperty is currently bound to; only setEditability
     * reads or writes it, and it stays null until that method finds one.
     */
    @Nullable
    private HygroPanel hygroPanel;

    /**
     * Stays false until setEditability binds it bidirectionally to the hygro panel's heat
     * conductivity editability flag.
     */
    private BooleanProperty heatCondTableIsEditableProperty;
    {
        heatCondTableIsEditableProperty = new SimpleBooleanProperty(false);
    }

    BasicPanel(Window parent, IMaterial material) {
        super(new GridBagLayout());

        this.parent = parent;

        GridBagConstraints gc = new GridBagConstraints();

        gc.gridy = 0;
        gc.gridx = 0;
        gc.anchor = GridBagConstraints.EAST;
        // First column holds the labels, right-aligned, one row per property; rows are added top
        // to bottom by incrementing gridy.
        gc.insets = new Insets(5, 12, 0, 11);

        setBorder(BorderFactory.createEmptyBorder(11, 11, 11, 0));

        final JLabel lblDensity = new TranslatedUnitLabelBuilder(Prop.DENS).displayDot(true).createSwing();
        final JLabel lblPorosity = new TranslatedUnitLabelBuilder(Prop.POROS).displayDot(true).createSwing();
        final JLabel lblHeatCap = new TranslatedUnitLabelBuilder(Prop.CAP).displayDot(true).createSwing();
        final JLabel lblHeatCond = new TranslatedUnitLabelBuilder(Prop.COND).displayDot(true).createSwing();
        final JLabel lblDiffRes = new TranslatedUnitLabelBuilder(Prop.PERM).displayDot(true).createSwing();

        add(lblDensity, gc);
        gc.gridy++;
        add(lblPorosity, gc);
        gc.gridy++;
        add(lblHeatCap, gc);
        gc.gridy++;
        add(lblHeatCond, gc);
        gc.gridy++;
        add(lblDiffRes, gc);

        // Second column holds the fields in the same row order as the labels, so each field sits
        // beside its label.
        gc.gridx++;
        gc.gridy = 0;
        gc.anchor = GridBagConstraints.WEST;
        gc.fill = GridBagConstraints.BOTH;
        gc.insets = new Insets(5, 0, 0, 0);

        // Shared settings for all five fields: positive values, size adjustment, and this panel as
        // both validation and action listener. Because of that, any field's validity change
        // reaches validationChanged and enter reaches actionPerformed.
        FieldBuilder<Double> fieldBuilder =
            FieldBuilder
                .<Double>create()
                .positive()
                .adjustMinMaxSize()
                .validationListeners(this)
                .actionListeners(this);

        txtFldDensity = fieldBuilder.to().noZero().actionCommand("density").name("density").build();
        // Porosity is the only field without noZero() and is capped at 1.0.
        txtFldPorosity = fieldBuilder.to().maximum(1.0).actionCommand("porosity").name("porosity").build();
        // Heat capacity starts marked invalid and uses a non-default scientific format.
        txtFldHeatCap = fieldBuilder.to().invalid().noZero().actionCommand("heatCap").name("heatCap").format(new DecimalScientificFormat(false)).build();
        txtFldHeatCond = fieldBuilder.to().noZero().actionCommand("heatCond").name("heatCond").build();
        txtFldDiffRes = fieldBuilder.to().noZero().actionCommand("diffRes").name("diffRes").build();

        final BooleanBinding enthalpyTabulated = material.getEnthalpyTemperatureDependent().tabulatedProperty();
        final BooleanBinding diffResTabulated = material.getDiffusionResistanceMoistureDependent().tabulatedProperty();
        final BooleanBinding heatCondMoisTabulated = material.getHeatConductivityMoistureDependent().tabulatedProperty();
        final BooleanBinding heatCondTempTabulated = material.getHeatConductivityTemperatureDependent().tabulatedProperty();
        heatCondIsTabulated = Bindings.or(heatCondMoisTabulated, heatCondTempTabulated);

        // Heat capacity is not bound here, because its binding depends on whether enthalpy is
        // tabulated and is handled below.
        BindingUtil.bindBidirectional(txtFldDensity, material.densityProperty());
        BindingUtil.bindBidirectional(txtFldPorosity, material.porosityProperty());
        BindingUtil.bindBidirectional(txtFldHeatCond, material.heatConductivityProperty());
        BindingUtil.bindBidirectional(txtFldDiffRes, material.diffusionResistanceProperty());

        final DecimalScientificFormat dsf = new DecimalScientificFormat();
        heatCapTextProperty = BindingUtil.textProperty(txtFldHeatCap);
        // a tabulated enthalpy has no single heat capacity, so "---" is shown instead
        heatCapBinding = Bindings.createStringBinding(
            () -> enthalpyTabulated.get() ? "---" : material.getHeatCapacity().getUnitValue().getValue(Translator.unit(), dsf),
            enthalpyTabulated, material.heatCapacityProperty()
        );

        // Switches the heat capacity field between modes when the tabulated state changes. If
        // enthalpy becomes tabulated, the two-way link is dropped and the field shows
        // heatCapBinding, so "---" cannot be written back into the capacity. If it stops being
        // tabulated, the field is linked two-way again.
        enthalpyTabulated.addListener((observable, oldValue, newValue) -> {
            if (newValue) {
                Bindings.unbindBidirectional(heatCapTextProperty, material.heatCapacityProperty());
                BindingUtil.bind(heatCapBinding, txtFldHeatCap);
            } else {
                Bindings.bindBidirectional(heatCapTextProperty, material.heatCapacityProperty());
            }
        });

        // A listener fires only on changes, so the mode that matches the current state must be set
        // once here.
        if (enthalpyTabulated.get()) {
            BindingUtil.bind(heatCapBinding, txtFldHeatCap);
        } else {
            Bindings.bindBidirectional(heatCapTextProperty, material.heatCapacityProperty());
        }

        // Heat capacity and diffusion resistance are read-only when the material is locked or when
        // their function is tabulated, because then no single value exists to edit.
        heatCapDisabled = Bindings.or(material.lockedProperty(), enthalpyTabulated);

        diffResDisabled = Bindings.or(material.lockedProperty(), diffResTabulated);

        // Heat conductivity is disabled when the material is locked, or when the hygro panel's
        // table is editable while conductivity is tabulated. For example, with the material
        // unlocked, an editable table and a temperature-tabulated conductivity, the field is
        // disabled. With the same settings but a non-editable table, the field stays enabled.
        heatCondDisabled = Bindings.createBooleanBinding(() -> ((heatCondTableIsEditableProperty).get() && heatCondIsTabulated.get()) || material.lockedProperty().get(),
            heatCondTableIsEditableProperty, heatCondIsTabulated, material.lockedProperty()
        );

        heatCondDisabled.addListener((observable, oldValue, newValue) -> logger.debug("heatCondDisabled: {}", newValue));

        BindingUtil.bindDisable(material.lockedProperty(), txtFldDensity);
        BindingUtil.bindDisable(material.lockedProperty(), txtFldPorosity);
        BindingUtil.bindDisable(heatCapDisabled, txtFldHeatCap);
        BindingUtil.bindDisable(heatCondDisabled, txtFldHeatCond);
        BindingUtil.bindDisable(diffResDisabled, txtFldDiffRes);

        TranslationKey see = new TranslationKey("see", " ");
        enthalpyToolTip = new TranslationKey(see, HygrothermalFunction.ENTHALPY.translatable());
        heatCondToolTip = new TranslationKey("heatConductivity.tooltip");
        diffResToolTip = new TranslationKey(see, HygrothermalFunction.WATER_VAPOUR_DIFFUSION_RESISTANCE_FACTOR.translatable());

        // The enthalpy hint appears only when the material is unlocked and the heat capacity field
        // shows "---".
        showHeatCapToolTip = Bindings.and(material.lockedProperty().not(), heatCapBinding.isEqualTo("---"));
        showHeatCapToolTip.addListener(updateToolTipOrNull(txtFldHeatCap, enthalpyToolTip));
        // Listeners fire only on a change, so each one is called once by hand with the current
        // value to set the tooltip at startup.
        updateToolTipOrNull(txtFldHeatCap, enthalpyToolTip).changed(showHeatCapToolTip, false, showHeatCapToolTip.get());

        // The heat conductivity hint appears when the material is unlocked and the hygro panel's
        // table is not editable; whether conductivity is tabulated plays no part.
        showHeatCondToolTip =
            Bindings.createBooleanBinding(() -> !((heatCondTableIsEditableProperty).get()) && !material.lockedProperty().get(),
                heatCondTableIsEditableProperty, material.lockedProperty()
            );

        showHeatCondToolTip.addListener(updateToolTipOrNull(txtFldHeatCond, heatCondToolTip));
        updateToolTipOrNull(txtFldHeatCond, heatCondToolTip).changed(showHeatCondToolTip, false, showHeatCondToolTip.get());

        showDiffResToolTip = Bindings.and(material.lockedProperty().not(), diffResTabulated);
        showDiffResToolTip.addListener(updateToolTipOrNull(txtFldDiffRes, diffResToolTip));
        updateToolTipOrNull(txtFldDiffRes, diffResToolTip).changed(showDiffResToolTip, false, showDiffResToolTip.get());

        add(txtFldDensity, gc);
        gc.gridy++;
        add(txtFldPorosity, gc);
        gc.gridy++;
        add(txtFldHeatCap, gc);
        gc.gridy++;
        add(txtFldHeatCond, gc);
        gc.gridy++;
        add(txtFldDiffRes, gc);

    }

    @NotNull
    private ChangeListener<Boolean> updateToolTipOrNull(FormattedField field, Translatable translatable) {
        return (observable, oldValue, newValue) -> {
            if (newValue) {
                field.setToolTipText(translatable.translate());
            } else {
                field.setToolTipText(null);
            }
        };
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        HygroPanel hygroPanel = null;

        if (parent instanceof MaterialDialog) {
            hygroPanel = ((MaterialDialog) parent).getHygroPanel();
        } else if (parent instanceof LayerFrame) {
            hygroPanel = ((LayerFrame) parent).getHygroPanel();
        }

        if (hygroPanel != null) {

            if ("heatCond".equals(e.getActionCommand())) {
                hygroPanel.adjustThermalConductivity();
            }

            hygroPanel.updateData();
        }
    }

    @Override
    public boolean isValidated() {
        return txtFldDensity.isValidated()
               && txtFldPorosity.isValidated()
               && txtFldHeatCap.isValidated()
               && txtFldHeatCond.isValidated()
               && txtFldDiffRes.isValidated();

    }

    @Override
    public void addValidationListener(ValidationListener listener) {
        handler.addValidationListener(listener);
    }

    @Override
    public void removeValidationListener(ValidationListener listener) {
        handler.removeValidationListener(listener);
    }

    @Override
    public void validationChanged(boolean validated) {
        handler.fireValidationChanged(validated);
    }

    private final static Logger logger = LoggerFactory.getLogger(BasicPanel.class);

    /**
     * Rebinds the heat conductivity editability flag to the hygro panel currently held by the
     * parent. The old panel is unbound first, so only one panel ever drives the flag. If the
     * parent has no hygro panel, the flag keeps its last value.
     */
    public void setEditability() {
        if (hygroPanel != null) {
            Bindings.unbindBidirectional(heatCondTableIsEditableProperty, hygroPanel.heatCondIsEditableProperty());
            hygroPanel = null;
        }

        if (parent instanceof MaterialDialog) {
            hygroPanel = ((MaterialDialog) parent).getHygroPanel();
        } else if (parent instanceof LayerFrame) {
            hygroPanel = ((LayerFrame) parent).getHygroPanel();
        }

        if (hygroPanel != null) {
            Bindings.bindBidirectional(heatCondTableIsEditableProperty, hygroPanel.heatCondIsEditableProperty());
        }
    }
}
