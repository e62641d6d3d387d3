/*
 * Builds the button bar of the construction dialog, with an empty left row and assign, cancel and
 * help buttons on the right. The assign button tracks the observed construction and is enabled
 * only while that construction is not IConstruction.EMPTY_DATA. Validation changes from the base
 * class can also switch it.
 */
package de.syvalio.db.gui;

import de.syvalio.db.IConstruction;
import de.syvalio.db.V6;
import de.syvalio.gui.JTranslatedButton;
import de.syvalio.gui.translation.Translator;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;

import javafx.beans.value.ObservableValue;

import javax.swing.JButton;
import javax.swing.JPanel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConsButtonPanel extends ButtonPanel implements ActionListener {
	private static final long serialVersionUID = 5686624558409581136L;
	private final Logger logger = LoggerFactory.getLogger(ConsButtonPanel.class);
	private final JButton useButton;
	private JButton cancelButton;

	public ConsButtonPanel(ObservableValue<IConstruction> data) {
		setLayout(new BorderLayout());

		// LEFTSIDE BUTTONS

		JPanel leftButtons = new JPanel(leftGridLayout);
		leftButtons.setBorder(EMPTY_BORDER);

		// RIGHTSIDE BUTTONS

		JPanel rightButtons = new JPanel(rightGridLayout);
		rightButtons.setBorder(EMPTY_BORDER);

		// Starts disabled; the listener added to data at the end of the constructor enables it
		// later.
		useButton = new JTranslatedButton("assign");
		useButton.setEnabled(false);
		rightButtons.add(useButton);

		cancelButton = new JTranslatedButton("cancel");
		// Only the cancel button has this panel as its action listener.
		cancelButton.addActionListener(this);
		rightButtons.add(cancelButton);

		final JButton helpButton = new JTranslatedButton("help");

		helpButton.addActionListener(e -> V6.callCHMHelp());

		rightButtons.add(helpButton);

		// ADDING EVERYTHING

		add(leftButtons, BorderLayout.WEST);
		add(rightButtons, BorderLayout.EAST);

		// Fires only when the value changes, so the assign button stays disabled until the
		// construction first changes, even if it already holds non-empty data.
		data.addListener((observable, oldValue, newValue) -> useButton.setEnabled(!Objects.equals(newValue, IConstruction.EMPTY_DATA)));
	}

	public void actionPerformed(ActionEvent e) {
		String actionCommand = e.getActionCommand();

		if (actionCommand.equals(Translator.translate("assign"))) {
			logger.debug("Verwenden-Button wurde gedr\u00fcckt");
		}
	}

	public JButton cancelButton() {
		return cancelButton;
	}

	public JButton useButton() {
		return useButton;
	}
}
