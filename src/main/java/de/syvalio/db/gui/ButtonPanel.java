/*
 * Provides the base for dialog button bars. Subclasses supply the use and cancel buttons, and this
 * class enables the use button to match an attached validator. It also holds the dialog's outcome,
 * which starts as CANCEL, and a button type that can be enabled only in the commercial version.
 */
package de.syvalio.db.gui;

import de.syvalio.db.global.DlgOption;
import de.syvalio.db.global.Global;
import de.syvalio.gui.JTranslatedButton;
import de.syvalio.gui.validator.Validatable;
import de.syvalio.gui.validator.ValidationListener;

import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.border.Border;

public abstract class ButtonPanel extends JPanel implements ValidationListener {
	private static final long serialVersionUID = -8973736029547634411L;
	protected static final Border EMPTY_BORDER = BorderFactory.createEmptyBorder(17, 12, 11, 11);
	/**
	 * Subclasses lay out their left and right button rows with these grids: one row, 5 px
	 * horizontal gap.
	 */
	protected final GridLayout leftGridLayout = new GridLayout(1, 2, 5, 11);
	protected final GridLayout rightGridLayout = new GridLayout(1, 5, 5, 11);
	
	protected Validatable validator;
	protected DlgOption dlgOption = DlgOption.CANCEL;

	public abstract JButton cancelButton();
	
	public abstract JButton useButton();
	
	/**
	 * Detaches from any previous validator so that only the newest one drives the use button, then
	 * syncs the button at once with the new validator's current state. A null validator fails at
	 * addValidationListener.
	 */
	public void setValidator(Validatable validator) {
		if (this.validator != null) {
			this.validator.removeValidationListener(this);
		}

		validator.addValidationListener(this);
		this.validator = validator;
		validationChanged(validator.isValidated());
	}
	
	public void validationChanged(boolean validated) {
		useButton().setEnabled(validated);
	}
	
	public DlgOption getDlgOption() {
		return dlgOption;
	}

	/**
	 * Button that starts disabled and ignores enabling unless the version is commercial; in other
	 * versions, setEnabled(true) still leaves it disabled.
	 */
	protected static class JVersionedTranslatedButton extends JTranslatedButton {

		public JVersionedTranslatedButton(String translationKey) {
			super(translationKey);
			setEnabled(false);
		}

		@Override
		public void setEnabled(boolean b) {
			if (Global.VERSION.isCommercial()) {
				super.setEnabled(b);
			} else {
				super.setEnabled(false);
			}
		}
	}
}
