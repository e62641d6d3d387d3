/*
 * Builds a two-column form for editing one material's built-in moisture, layer thickness, thermal
 * conductivity design value and color. Each input is bound both ways to a property of the given
 * IMaterial, so edits flow straight into the data object. The number fields report validation
 * changes to this panel, which passes them on to its own listeners. The panel is valid only while
 * all three number fields are valid.
 */
package de.syvalio.db.gui;

import de.syvalio.db.IMaterial;
import de.syvalio.db.global.Global;
import de.syvalio.db.global.WufiVersion;
import de.syvalio.db.util.Prop;
import de.syvalio.gui.BindingUtil;
import de.syvalio.gui.FieldBuilder;
import de.syvalio.gui.FormattedNumberField;
import de.syvalio.gui.JColorButton;
import de.syvalio.gui.JTranslatedLabel;
import de.syvalio.gui.JTranslatedSymbolLabel;
import de.syvalio.gui.validator.Validatable;
import de.syvalio.gui.validator.ValidationListener;
import de.syvalio.gui.validator.ValidationListenerHandler;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javafx.beans.binding.Bindings;
import javafx.util.StringConverter;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class PropertiesPanel extends JPanel implements Validatable, ValidationListener
{
    private static final long			serialVersionUID	= 1503147825717665615L;

    private FormattedNumberField txtFldBuiltInMois;

    private FormattedNumberField txtFldThickness;

    private FormattedNumberField txtFldDesignValue;

    /**
     * Keeps the listeners registered on this panel and relays field validation changes to them.
     */
    private final ValidationListenerHandler handler	= new ValidationListenerHandler();

    /**
     * Fills the label column first, then resets gridy to 0 for the field column. Both columns use
     * the same asLayer and Global.VERSION conditions, so each label lines up with its field;
     * changing one condition without the other shifts the rows.
     */
    PropertiesPanel(IMaterial data, boolean asLayer)
    {
        super(new GridBagLayout());
        GridBagConstraints gc = new GridBagConstraints();
        gc.gridy = 0;
        gc.gridx = 0;
        gc.anchor = GridBagConstraints.EAST;
        gc.insets = new Insets(5, 12, 0, 11);

        setBorder(BorderFactory.createEmptyBorder(11, 11, 11, 0));

        JTranslatedSymbolLabel builtInMoisLabel = new JTranslatedSymbolLabel("builtInMois", Prop.WC);
        JTranslatedSymbolLabel layerThicknessLabel = new JTranslatedSymbolLabel("label.layerThickness",
                Prop.THICKNESS);
        JTranslatedSymbolLabel designValueLabel = new JTranslatedSymbolLabel("designValue", Prop.COND);
        JLabel lblColor = new JTranslatedLabel.Colon("label.color");

        add(builtInMoisLabel, gc);
        if (asLayer && Global.VERSION != WufiVersion.WUFI2D)
        {
            gc.gridy++;
            add(layerThicknessLabel, gc);
        }
        gc.gridy++;
        add(designValueLabel, gc);
        gc.gridy++;
        add(lblColor, gc);
        // The filler rows keep the row count equal. With asLayer false the rows are moisture,
        // design value, color and two fillers; with asLayer true (thickness shown) they are
        // moisture, thickness, design value, color and one filler. Both cases give five rows.
        if (!asLayer)
        {
            gc.gridy++;
            add(Box.createRigidArea(builtInMoisLabel.getPreferredSize()), gc);
        }
        gc.gridy++;
        add(Box.createRigidArea(builtInMoisLabel.getPreferredSize()), gc);

        gc.gridx++;
        gc.gridy = 0;
        gc.anchor = GridBagConstraints.WEST;
        gc.fill = GridBagConstraints.BOTH;
        gc.insets = new Insets(5, 0, 0, 0);

        // One builder configures all number fields to allow empty input, require positive values
        // and notify this panel. Only thickness adds noZero, so zero is rejected there but
        // accepted for moisture and design value.
        var emptyPositiveBuilder = FieldBuilder.<Double>create()
                .empty()
                .positive()
                .validationListeners(this)
                .adjustMinMaxSize();

        txtFldBuiltInMois = emptyPositiveBuilder.to().name("builtInMoisture").build();
        txtFldThickness = emptyPositiveBuilder.to().name("thickness").noZero().build();
        txtFldDesignValue = emptyPositiveBuilder.to().name("designValue").build();

        // While the material's locked property is true, moisture and design value are disabled.
        // Thickness and color are not bound to the lock.
        BindingUtil.bindDisable(data.lockedProperty(), txtFldBuiltInMois);
        BindingUtil.bindDisable(data.lockedProperty(), txtFldDesignValue);

        // The converter maps between an empty text in the field and the "-1" marker held by the
        // property.
        BindingUtil.bindBidirectional(txtFldBuiltInMois, data.typicalWaterContentProperty(),
                new EmptyStringUnitConverter());
        BindingUtil.bindBidirectional(txtFldThickness, data.thicknessProperty(), new EmptyStringUnitConverter());
        BindingUtil.bindBidirectional(txtFldDesignValue, data.thermalConductivityDesignValueProperty(),
                new EmptyStringUnitConverter());

        JColorButton colorButton = new JColorButton(data.getColor());
        Bindings.bindBidirectional(colorButton.colorProperty(), data.colorProperty());

        // For the WUFI2D version value the design value field is always disabled, and the
        // thickness row is not added at all.
        if (Global.VERSION == WufiVersion.WUFI2D)
            disableDesignValue();

        // Giving the color button the text field's preferred size keeps the field column at one
        // width.
        colorButton.setPreferredSize(txtFldBuiltInMois.getPreferredSize());
        colorButton.setMaximumSize(txtFldBuiltInMois.getPreferredSize());
        colorButton.setMinimumSize(txtFldBuiltInMois.getPreferredSize());

        add(txtFldBuiltInMois, gc);
        if (asLayer && Global.VERSION != WufiVersion.WUFI2D)
        {
            gc.gridy++;
            add(txtFldThickness, gc);
        }
        gc.gridy++;
        add(txtFldDesignValue, gc);
        gc.gridy++;
        add(colorButton, gc);

        if (!asLayer)
        {
            gc.gridy++;
            add(Box.createRigidArea(txtFldBuiltInMois.getPreferredSize()), gc);
        }
        gc.gridy++;
        add(Box.createRigidArea(txtFldBuiltInMois.getPreferredSize()), gc);

    }

    void disableDesignValue()
    {
        txtFldDesignValue.setEnabled(false);
    }

    @Override
    public boolean isValidated()
    {
        // Thickness is checked even when its row was never added.
        return txtFldBuiltInMois.isValidated()
                && txtFldThickness.isValidated()
                && txtFldDesignValue.isValidated();
    }

    @Override
    public void addValidationListener(ValidationListener listener)
    {
        handler.addValidationListener(listener);
    }

    @Override
    public void removeValidationListener(ValidationListener listener)
    {
        handler.removeValidationListener(listener);
    }

    /**
     * Receives changes from the number fields and forwards them unchanged to this panel's
     * listeners.
     */
    @Override
    public void validationChanged(boolean validated)
    {
        handler.fireValidationChanged(validated);
    }

    /**
     * Translates between the marker values held by the properties and what the field shows.
     */
    private static class EmptyStringUnitConverter extends StringConverter<String>
    {
        @Override
        public String toString(String value)
        {
            // Both "-1" and "NaN" (in any letter case) display as an empty field, so unset values
            // show blank.
            if ("-1".equals(value) || "NAN".equalsIgnoreCase(value))
                return "";
            return value;
        }

        @Override
        public String fromString(String value)
        {
            // An empty text is stored as "-1". Null passes through unchanged. Example: clearing
            // the field stores "-1", which toString shows as "" again.
            if (value != null && value.isEmpty())
                return "-1";
            return value;
        }
    }
}
