/*
 * Exercises the formatted fields. Builder options decide which typed text counts as valid,
 * validation listeners hear each flip of validity, and a cell editor refuses to stop on invalid
 * text. BindingUtil keeps a field's text and a string property in step both ways, optionally
 * through a converter. Every change goes through the typed helper, which replaces the whole text
 * and then reads isValidated.
 */
package de.syvalio.gui;

import static org.junit.jupiter.api.Assertions.assertAll;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.util.StringConverter;

import javax.swing.text.BadLocationException;

import org.junit.jupiter.api.Test;

/**
 * The rules of the number fields and the binding of field texts to properties. Runs headless: the fields are never
 * shown, so they are updated at once.
 */
class FieldRulesTest {

    @Test
    @SuppressWarnings("unchecked")
    void rulesDecideWhetherTheTypedTextIsValid() {
        // Every number field below is built from this positive builder through to(), with its own
        // rule added on top.
        final FieldBuilder<Double> positive = FieldBuilder.<Double>create().positive();
        final FormattedNumberField<Double> noZero = positive.to().noZero().build();
        final FormattedNumberField<Double> porosity = positive.to().maximum(1.0).build();
        final FormattedNumberField<Double> empty = positive.to().empty().build();
        // With invalid(), "---" is accepted as a field without a value, while "0" and "abc" still
        // fail.
        final FormattedNumberField<Double> heatCapacity = positive.to().invalid().noZero().build();
        final FormattedNumberField<Double> thickness = positive.to().noZero().value(1D).build();
        // The checks below accept the three letters "abc" but reject the empty text and the four
        // letters "abcd".
        final FormattedTextField name = new FormattedTextField(1, 3, "abc");
        // Each typed call replaces the whole text, so the checks on one field do not depend on
        // what an earlier check typed.
        assertAll(
                () -> assertInstanceOf(FormattedDecimalField.class, noZero),
                () -> assertEquals("1", thickness.getText()),
                () -> assertTrue(thickness.isValidated()),
                () -> assertTrue(noZero.isValidated(), "a new field without value is no error"),
                () -> assertTrue(typed(noZero, "2.5")),
                () -> assertTrue(typed(noZero, "0,5")),
                () -> assertTrue(typed(noZero, "1.5E-4")),
                () -> assertFalse(typed(noZero, "0")),
                () -> assertFalse(typed(noZero, "-1")),
                () -> assertFalse(typed(noZero, "")),
                () -> assertFalse(typed(noZero, "abc")),
                () -> assertFalse(typed(noZero, "1.5x")),
                () -> assertTrue(typed(porosity, "0")),
                () -> assertTrue(typed(porosity, "1")),
                () -> assertFalse(typed(porosity, "1.01")),
                () -> assertTrue(typed(empty, " ")),
                () -> assertFalse(typed(empty, "-2")),
                () -> assertTrue(typed(heatCapacity, "---")),
                () -> assertFalse(typed(heatCapacity, "0")),
                () -> assertFalse(typed(heatCapacity, "abc")),
                () -> assertTrue(typed(name, "abc")),
                () -> assertFalse(typed(name, "")),
                () -> assertFalse(typed(name, "abcd")));
    }

    @Test
    @SuppressWarnings("unchecked")
    void listenersAreToldWhenTheValidityFlips() {
        final List<Boolean> told = new ArrayList<>();
        final FormattedNumberField<Double> field =
                FieldBuilder.<Double>create().positive().validationListeners(told::add).build();
        // Trace from a new field, which counts as valid. "5" stays valid, so nothing is told. "-5"
        // flips to invalid, giving false, and "-6" stays invalid, giving nothing. setValue(2.5)
        // gives true and "" gives false. setValue(null) gives true, since no value is no error.
        // "-1" gives false and "3" gives true, making six entries in all.
        typed(field, "5");
        typed(field, "-5");
        typed(field, "-6");
        field.setValue(2.5);
        typed(field, "");
        field.setValue(null);
        // The editor wraps this same field, so whether it may stop editing follows the field's
        // current validity.
        final FormattedCellEditor editor = new FormattedCellEditor(field);
        typed(field, "-1");
        final boolean stoppedWhileInvalid = editor.stopCellEditing();
        typed(field, "3");
        assertAll(
                () -> assertEquals(List.of(false, true, false, true, false, true), told),
                () -> assertFalse(stoppedWhileInvalid),
                () -> assertTrue(editor.stopCellEditing()),
                () -> assertEquals("3", editor.getCellEditorValue()));
    }

    @Test
    void textAndPropertyFollowEachOther() throws BadLocationException {
        final FormattedNumberField<?> field = FieldBuilder.create().positive().build();
        final StringProperty density = new SimpleStringProperty("2.5");
        final List<String> seenByActionListener = new ArrayList<>();
        field.addActionListener(e -> seenByActionListener.add(density.get()));
        // Binding takes the property's "2.5" as the field's first text, then keeps the two in step
        // in both directions.
        BindingUtil.bindBidirectional(field, density);
        final String initialText = field.getText();
        density.set("3");
        final String textAfterSet = field.getText();
        // Inserting "7" after the "3" makes the text "37". By the time the action listener runs,
        // the property already holds "37".
        field.getDocument().insertString(1, "7", null);
        field.postActionEvent();
        // "-1" is invalid, so it stays in the field without reaching the property, which keeps
        // "37".
        typed(field, "-1");
        assertAll(
                () -> assertEquals("2.5", initialText),
                () -> assertEquals("3", textAfterSet),
                () -> assertEquals(List.of("37"), seenByActionListener),
                () -> assertEquals("37", density.get(), "an invalid text stays in the field"),
                () -> assertSame(BindingUtil.textProperty(field), BindingUtil.textProperty(field)));
    }

    @Test
    void converterMapsTheEmptyValue() {
        final FormattedNumberField<?> field = FieldBuilder.create().empty().positive().build();
        final StringProperty moisture = new SimpleStringProperty("-1");
        // The converter shows the property's -1 as an empty text and turns an empty text back into
        // -1; empty() makes that blank text valid.
        BindingUtil.bindBidirectional(field, moisture, new StringConverter<>() {
            @Override
            public String toString(final String value) {
                return "-1".equals(value) ? "" : value;
            }

            @Override
            public String fromString(final String text) {
                return text.isEmpty() ? "-1" : text;
            }
        });
        final List<String> values = new ArrayList<>();
        moisture.addListener((observable, oldValue, newValue) -> values.add(newValue));
        final String initialText = field.getText();
        // Replacing a selection can pass through an empty text on its way. The expected list holds
        // one value per typed call, so no stray "-1" may appear in between.
        typed(field, "12");
        typed(field, "13");
        typed(field, "");
        assertAll(
                () -> assertEquals("", initialText),
                () -> assertEquals(List.of("12", "13", "-1"), values, "a replaced text reaches the property once"));
    }

    /**
     * Replaces the text as the user does by typing or pasting.
     */
    private static boolean typed(final FormattedField field, final String text) {
        // Selecting everything first makes the replacement act like the user overwriting the whole
        // content by typing or pasting.
        field.selectAll();
        field.replaceSelection(text);
        return field.isValidated();
    }
}
