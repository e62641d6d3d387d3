package de.syvalio.gui.jfree;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import org.jetbrains.annotations.NotNull;
import org.jfree.chart.ChartPanel;

/**
 * Listens for the resizing of a component and then lets a chart panel draw its chart at the panel's own size, so that
 * the chart is drawn anew instead of scaled. It listens to the chart panel itself as well, whose size is final only
 * after the layout.
 */
public class ChartPanelAdapter extends ComponentAdapter {

    /**
     * The dimensions that follow the size of the chart panel.
     */
    public enum Adjust {
        WIDTH, HEIGHT, BOTH
    }

    @NotNull
    private final Adjust adjust;
    @NotNull
    private final ChartPanel chartPanel;

    /**
     * @param adjust     the dimensions to adjust
     * @param chartPanel the chart panel to adjust
     */
    public ChartPanelAdapter(@NotNull final Adjust adjust, @NotNull final ChartPanel chartPanel) {
        this.adjust = adjust;
        this.chartPanel = chartPanel;
        chartPanel.addComponentListener(this);
    }

    @Override
    public void componentResized(final ComponentEvent e) {
        final int width = chartPanel.getWidth();
        final int height = chartPanel.getHeight();
        if (adjust != Adjust.HEIGHT && width > 0) {
            chartPanel.setMinimumDrawWidth(width);
            chartPanel.setMaximumDrawWidth(width);
        }
        if (adjust != Adjust.WIDTH && height > 0) {
            chartPanel.setMinimumDrawHeight(height);
            chartPanel.setMaximumDrawHeight(height);
        }
        chartPanel.repaint();
    }
}
