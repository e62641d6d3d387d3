/*
 * A string JList, registered with the shared tooltip manager, whose tooltip is the only element
 * when the list holds exactly one. Otherwise the tooltip is a text chosen by scroll-bar
 * adjustments. As an AdjustmentListener it must be added to a scroll bar, and each value change
 * picks the first, second or third element by comparing the bar value with its extent.
 */
package de.syvalio.db.util;

import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.MouseEvent;

import javax.swing.JList;
import javax.swing.JScrollBar;
import javax.swing.ListModel;
import javax.swing.ToolTipManager;

public class DisplayList extends JList<String> implements AdjustmentListener {

	private static final long serialVersionUID = -5561049000820831471L;
	/**
	 * Null until the first adjustment event sets it.
	 */
	private String currentToolTipText;

	public DisplayList() {
		ToolTipManager.sharedInstance().registerComponent(this);
	}

	@Override
	public String getToolTipText(final MouseEvent e) {
		final ListModel<String> model = getModel();

		if (model.getSize() == 1) {
			return model.getElementAt(0);
		} else {
			return currentToolTipText;
		}
	}

	@Override
	public void adjustmentValueChanged(final AdjustmentEvent e) {
		final Object source = e.getSource();
		final ListModel<String> listModel = getModel();

		if (source instanceof JScrollBar) {
			final JScrollBar bar = (JScrollBar) source;
			if (listModel.getSize() > 0) {
				// With an extent of 100, value 0 picks element 0, values 1 to 99 pick element 1
				// and values 101 to 199 pick element 2. A value of exactly 100, or 200 and above,
				// leaves the text unchanged.
				if (bar.getValue() == 0) {
					currentToolTipText = listModel.getElementAt(0);
				} else if (bar.getValue() > 0 && bar.getValue() < bar.getModel().getExtent()) {
					currentToolTipText = listModel.getElementAt(1);
				} else if (bar.getValue() > bar.getModel().getExtent()
						&& bar.getValue() < 2 * bar.getModel().getExtent()) {
					currentToolTipText = listModel.getElementAt(2);
				}
			}
		}
	}
}
