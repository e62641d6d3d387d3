/*
 * Shows a colour as a filled rectangle inside a button, and a click opens a chooser dialog to
 * replace it. The colour lives in a JavaFX property, and every change to it triggers a repaint.
 * Changes can come from the dialog or from code that holds the property.
 */
package de.syvalio.gui;

import de.syvalio.gui.translation.Translator;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Insets;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

import javax.swing.JButton;
import javax.swing.JColorChooser;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A button filled with a colour; a click lets the user choose another one.
 */
public class JColorButton extends JButton {

    private static final long serialVersionUID = 1L;

    private static final int MARGIN = 3;

    private final transient ObjectProperty<Color> color;

    /**
     * @param initial the colour shown first
     */
    public JColorButton(@Nullable final Color initial) {
        color = new SimpleObjectProperty<>(this, "color", initial);
        // Repainting here makes colours set through colorProperty() from outside show at once.
        color.addListener((observable, oldValue, newValue) -> repaint());
        addActionListener(e -> {
            final Color chosen = JColorChooser.showDialog(this, Translator.translate("label.color"), color.get());
            // showDialog returns null when the user cancels, so the old colour stays.
            if (chosen != null) {
                color.set(chosen);
            }
        });
    }

    /**
     * @return the colour shown
     */
    @NotNull
    public ObjectProperty<Color> colorProperty() {
        return color;
    }

    @Override
    protected void paintComponent(final Graphics g) {
        super.paintComponent(g);
        final Color current = color.get();
        if (current == null) {
            return;
        }
        final Insets insets = getInsets();
        final int x = insets.left + MARGIN;
        final int y = insets.top + MARGIN;
        // With a width of 40 and left and right insets of 5, x is 8 and the fill width is
        // 40-8-5-3=24.
        final int width = getWidth() - x - insets.right - MARGIN;
        final int height = getHeight() - y - insets.bottom - MARGIN;
        g.setColor(current);
        g.fillRect(x, y, width, height);
        g.setColor(Color.DARK_GRAY);
        // drawRect covers width+1 pixels, so the minus one keeps the outline on the filled area.
        g.drawRect(x, y, width - 1, height - 1);
    }
}
