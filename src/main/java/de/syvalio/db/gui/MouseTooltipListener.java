/*
 * While the mouse is over a component, this listener makes the shared ToolTipManager use a 10 s
 * dismiss delay and 750 ms initial and reshow delays; on exit it restores the values captured when
 * it was constructed.
 */
package de.syvalio.db.gui;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.ToolTipManager;

public class MouseTooltipListener implements MouseListener {
	private static final int TOOLTIP_DISMISS_DELAY = 10000;
	private static final int TOOLTIP_INITIAL_DELAY = 750;
	private static final int TOOLTIP_RESHOW_DELAY = 750;

	private final int dismissDelay;
	private final int initialDelay;
	private final int reshowDelay;

	/**
	 * The restore values are captured once here; later global changes made by others would be
	 * overwritten on mouse exit.
	 */
	public MouseTooltipListener() {
		final ToolTipManager toolTipManager = ToolTipManager.sharedInstance();
		initialDelay = toolTipManager.getInitialDelay();
		dismissDelay = toolTipManager.getDismissDelay();
		reshowDelay = toolTipManager.getReshowDelay();
	}

	@Override
	public void mouseClicked(final MouseEvent e) {}

	@Override
	public void mousePressed(final MouseEvent e) {}

	@Override
	public void mouseReleased(final MouseEvent e) {}

	@Override
	public void mouseEntered(final MouseEvent e) {
		final ToolTipManager toolTipManager = ToolTipManager.sharedInstance();
		toolTipManager.setDismissDelay(TOOLTIP_DISMISS_DELAY);
		toolTipManager.setInitialDelay(TOOLTIP_INITIAL_DELAY);
		toolTipManager.setReshowDelay(TOOLTIP_RESHOW_DELAY);
	}

	@Override
	public void mouseExited(final MouseEvent e) {
		final ToolTipManager toolTipManager = ToolTipManager.sharedInstance();
		toolTipManager.setDismissDelay(dismissDelay);
		toolTipManager.setInitialDelay(initialDelay);
		toolTipManager.setReshowDelay(reshowDelay);
	}
}
