/*
 * Shows one hygrothermal function as an XY chart in a ChartPanel that cannot be zoomed. Series 0
 * is drawn as a thick line and series 1 as dots. The two-argument setChart plots the table
 * directly, with liquid transport coefficients as log10. The material-based setChart sends a
 * tabulated, non-generated moisture storage table to the simulation core and samples the
 * interpolated curve as the line, with the table points as dots. The current function is kept in a
 * field that the tooltip generator and the label listeners read, so tooltips undo the log10 and
 * axis labels follow text changes.
 */
package de.syvalio.db.gui;

import de.syvalio.api.unit.SystemUnits;
import de.syvalio.core.Core;
import de.syvalio.core.MaterialFunction;
import de.syvalio.core.Wufi1d;
import de.syvalio.db.IMaterial;
import de.syvalio.db.data.Function;
import de.syvalio.db.global.HygrothermalFunction;
import de.syvalio.gui.translation.format.DecimalScientificFormat;
import de.syvalio.unit.Density;
import de.syvalio.unit.Heat;
import de.syvalio.unit.Porosity;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.geom.Ellipse2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.nio.DoubleBuffer;
import java.util.Arrays;

import org.jfree.chart.ChartColor;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.AxisSpace;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.labels.XYToolTipGenerator;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.xy.DefaultXYDataset;
import org.jfree.data.xy.XYDataset;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Diagramm einer hygrothermischen Funktion. Die Feuchtespeicherfunktion wird
 * durch Übergabe an die Kern Dll interpoliert. Die Daten werden in double[][]
 * gespeichert.
 */

public class HygroChart {

    /**
     * Used for both axis labels and tick labels.
     */
    private static final Font CHART_FONT = new Font("Sans Serif", Font.PLAIN, 12);
    private static final Logger logger = LoggerFactory.getLogger(HygroChart.class);
    /**
     * Series keys are the integers 0 and 1, always added in that order, so a key matches the
     * renderer's series index for line or dots.
     */
    protected DefaultXYDataset dataset;
    protected ChartPanel chartPanel;
    /**
     * Points of the line series, replaced on each setChart call.
     */
    private double[][] data;
    private XYPlot plot;
    private JFreeChart jfc;
    /**
     * Moisture storage until a setChart call. It decides the log10 handling in tooltips and which
     * labels the listeners apply.
     */
    private HygrothermalFunction hygrothermalFunction = HygrothermalFunction.MOISTURE_STORAGE;

    public HygroChart() {
        dataset = new DefaultXYDataset();

        // Starts with an empty series 0, so the chart has a dataset before any data is set.
        data = new double[2][0];                    // Initialisiere Datenreihe (leer)
        dataset.addSeries(0, data);        // Erzeuge Dataset und füge Datenreihe zu

        // No title, empty axis labels, no legend, tooltips on, no URLs; the axis labels come later
        // from setXAxisLabel and setYAxisLabel.
        jfc = createXYLineChart(null, "", "",
                dataset, PlotOrientation.VERTICAL, false, true, false); // Erzeuge Panel mit
        // X-Y-Diagramm und Datenreihe
        chartPanel = new ChartPanel(jfc);
        chartPanel.setDomainZoomable(false);
        chartPanel.setRangeZoomable(false);
        // With zoom and the popup menu disabled, the user cannot change the view.
        chartPanel.setPopupMenu(null);
        // Every function gets one listener for its x text and one for its y text. Each listener
        // relabels its axis from this chart's current function, not from the function that fired.
        for (HygrothermalFunction function : HygrothermalFunction.values()) {
            function.addPropertyChangeListener(true, "text", new LabelTextListener(true));
            function.addPropertyChangeListener(false, "text", new LabelTextListener(false));
        }
    }

    /**
     * A non-zero core return code is logged as a warning with the step label and Core.check's
     * text; the caller continues regardless.
     */
    private static void check(int res, String method) {
        if (res != 0)
            logger.warn("Error in {}: {}", method, Core.check(res));
    }

    /**
     * Creates a chart specifically for this class.
     */
    protected JFreeChart createXYLineChart(String title, String xAxisLabel,
                                           String yAxisLabel, XYDataset dataset, PlotOrientation orientation,
                                           boolean legend, boolean tooltips, boolean urls) {

        // Only orientation is checked; the other arguments are passed on as given.
        if (orientation == null) {
            throw new IllegalArgumentException("Null 'orientation' argument.");
        }

        NumberAxis xAxis = new NumberAxis();
        xAxis.setLabelFont(CHART_FONT);
        xAxis.setTickLabelFont(CHART_FONT);

        NumberAxis yAxis = new NumberAxis();
        yAxis.setLabelFont(CHART_FONT);
        yAxis.setTickLabelFont(CHART_FONT);

        // series 0 is drawn as line, series 1 as points
        XYItemRenderer renderer = new XYLineAndShapeRenderer(true, true) {
            // These overrides show dots only on series 1 and lines only on series 0, whatever
            // flags the constructor got.
            public Boolean getSeriesShapesVisible(int series) {
                return series == 1;
            }

            public Boolean getSeriesLinesVisible(int series) {
                return series == 0;
            }
        };
        // A 4 px circle centred on each table point.
        renderer.setSeriesShape(1, new Ellipse2D.Float(-2.0f, -2.0f, 4.0f, 4.0f));
        renderer.setSeriesStroke(0, new BasicStroke(3.0f));
        renderer.setDefaultToolTipGenerator(new MyToolTipGenerator());
        renderer.setSeriesStroke(1, new BasicStroke(3.0f));

        // Also stores the plot in the field; the material-based setChart reads its renderer, so
        // this method must have run first, as the constructor does.
        plot = new XYPlot(dataset, xAxis, yAxis, renderer);
        plot.setOrientation(orientation);
        plot.setBackgroundPaint(null);
        plot.setDomainGridlinePaint(Color.DARK_GRAY);
        plot.setRangeGridlinePaint(Color.DARK_GRAY);
        plot.setDomainGridlineStroke(new BasicStroke());
        plot.setRangeGridlineStroke(new BasicStroke());
        // fixed space for the range axis
        AxisSpace axisSpace = new AxisSpace();
        axisSpace.setLeft(71);
        plot.setFixedRangeAxisSpace(axisSpace);

        JFreeChart chart = new JFreeChart(title,
                JFreeChart.DEFAULT_TITLE_FONT, plot, legend);

        RenderingHints rh = chart.getRenderingHints();
        // Stroke normalisation is set in the chart's rendering hints.
        rh.put(RenderingHints.KEY_STROKE_CONTROL,
                RenderingHints.VALUE_STROKE_NORMALIZE);

        return chart;

    }

    /**
     * Set the chart data from hygrothermal table. Liquid transport coefficients are shown as log10.
     */
    public void setChart(Function hygrothermalPointArray, HygrothermalFunction hygrothermalFunction) {
        // Both series are removed first, so afterwards only the line series 0 is shown.
        dataset.removeSeries(0);
        dataset.removeSeries(1);
        int n = hygrothermalPointArray.size();
        data = new double[2][n];
        this.hygrothermalFunction = hygrothermalFunction;
        // An empty table leaves two empty arrays, giving an empty series.
        if (n > 0) {
            for (int i = 0; i < n; i++) {
                data[0][i] = hygrothermalPointArray.get(i).getX();
                double y = hygrothermalPointArray.get(i).getY();
                // For both liquid transport coefficients the y value is plotted as log10; for
                // example, 1e-8 is drawn at -8, and the tooltip turns it back with 10^y.
                if (hygrothermalFunction == HygrothermalFunction.LIQUID_TRANSPORT_COEFFICIENT_SUCTION
                        || hygrothermalFunction == HygrothermalFunction.LIQUID_TRANSPORT_COEFFICIENT_REDISTRIBUTION)
                    data[1][i] = Math.log10(y);
                else
                    data[1][i] = y;
            }
        }
        dataset.addSeries(0, data);
    }

    /**
     * Set the chart data from hygrothermal table using the material's density, porosity and heat capacity.
     */
    public void setChart(Function hygrothermalPointArray, HygrothermalFunction hygrothermalFunction, IMaterial material) {

	// Reads the material's density, porosity and heat capacity as unit values and passes them to
	// the variant below.
	setChart(hygrothermalPointArray, hygrothermalFunction, material.getDensity().getUnitValue(),
		material.getPorosity().getUnitValue(),
		material.getHeatCapacity().getUnitValue());
    }

    /**
     * Set the chart data from hygrothermal table. A tabulated moisture storage function is interpolated by the core
     * and shown as line, the table points as points.
     */
    public void setChart(Function hygrothermalPointArray, HygrothermalFunction hygrothermalFunction,
			 Density density, Porosity porosity, Heat.Capacity heatCapacity) {
        dataset.removeSeries(0);
        dataset.removeSeries(1);
        int n = hygrothermalPointArray.size();
        this.hygrothermalFunction = hygrothermalFunction;
        // Raw table points; they become series 1 and are drawn as dots.
        double[][] xy = new double[2][n];

        if (n > 0) {
            // The table points are drawn light green. The line width comes from the series 0
            // stroke, or 3 if that stroke is not a BasicStroke, and feeds the sampling threshold
            // below.
            XYItemRenderer renderer = plot.getRenderer(0);
            renderer.setSeriesPaint(1, ChartColor.LIGHT_GREEN);
            Stroke s = renderer.getSeriesStroke(0);
            final float lw;
            if (s instanceof BasicStroke) {
                BasicStroke bs = (BasicStroke) s;
                lw = bs.getLineWidth();
            } else {
                lw = 3;
            }
            // Only a moisture storage table that is not generated goes to the core. Any other case
            // falls back to the two-argument setChart, and the return skips adding the dot series.
            if (hygrothermalFunction == HygrothermalFunction.MOISTURE_STORAGE && !hygrothermalPointArray.isGenerated()) {
                for (int i = 0; i < n; i++) {
                    xy[0][i] = hygrothermalPointArray.get(i).getX();
                    xy[1][i] = hygrothermalPointArray.get(i).getY();
                }
                // Inside the core call: a three-node grid is set up, material 1 is set from the SI
                // values, the calculation parameters are set, and the table is loaded as material
                // 1's tabulated moisture storage function. After that, wufiSoriso(1, phi) returns
                // the interpolated water content.
                Wufi1d.core(core -> {
                    // create a grid
                    double[] xGrid = new double[3];
                    int[] ksGrid = new int[3];
                    xGrid[0] = 0.;
                    xGrid[1] = 0.5;
                    xGrid[2] = 1.;
                    ksGrid[0] = 1;
                    ksGrid[1] = 1;
                    ksGrid[2] = 1;
                    core.wufiSetGrid(2, xGrid, 0, 0.0, ksGrid, 0);
                    // set material 1
            check(core.wufiSetMaterial(1, density.getValue(SystemUnits.SI).doubleValue(),
                        porosity.getValue(SystemUnits.SI).doubleValue(),
                        heatCapacity.getValue(SystemUnits.SI).doubleValue(),
                        true), "1");
                    // set the calculation parameters
                    DoubleBuffer urf = DoubleBuffer.allocate(5);
                    urf.put(0.6);
                    urf.put(0.6);
                    urf.put(0.6);
                    urf.put(0.6);
                    urf.put(0.6);
                    check(core.wufiSetParameterExt(false, true, true, true, true, false, true, false, true, true, 0, 0, 5, urf, 0.000001, 5, 100, true, 1, true, 0.,
                            false,1,false), "2");
                    // initialize the material function
                    check(core.wufiSetMaterialFunction(1, MaterialFunction.Type.MOISTURE_STORAGE,
                            MaterialFunction.Mode.TABULATED,
                            n, xy[0], xy[1]),
                            "3");
                    // interpolate the curve, simple, but slow
                    final double DeltaPhi = .0025;
                    double phi = 0.;
                    int i = 0;
                    data = new double[2][401];
                    // minimum step in water content, relative to the axis scale and the image height
                    double threshold = xy[1][n - 1] / chartPanel.getHeight() / lw;
                    // Starting lastW at -1 - threshold keeps the first sample whenever its water
                    // content exceeds -1.
                    double lastW = -1 - threshold;
                    double lastPhi = 0.;
                    while (phi < 1.001) {
                        double wc = core.wufiSoriso(1, phi);
                        // A sample is kept only if the water content rose by more than the
                        // threshold since the last kept one, so flat or falling stretches add no
                        // points.
                        if (wc - lastW > threshold) {
                            // x is the midpoint between this phi and the last kept phi; for
                            // example, a last kept phi of 0.10 and a current phi of 0.20 give x =
                            // 0.15, and the first point sits at 0.
                            data[0][i] = 0.5 * (phi + lastPhi);
                            data[1][i] = wc;
                            i++;
                            lastW = wc;
                            lastPhi = phi;
                        }
                        phi += DeltaPhi;
                    }
                    // Both arrays are cut to the number of points actually kept.
                    data[0] = Arrays.copyOf(data[0], i);
                    data[1] = Arrays.copyOf(data[1], i);
                });
            } else {
                setChart(hygrothermalPointArray, hygrothermalFunction);
                return;
            }
        } else {
            // An empty table gives an empty line series and, from xy, an empty dot series.
            data = new double[2][n];
        }
        // The interpolated curve becomes the line and the table points become the dots.
        dataset.addSeries(0, data);
        dataset.addSeries(1, xy);
    }

    public void clearChart() {
        // Removal runs from the last index down, so the indices of series not yet removed do not
        // shift.
        for (int i = dataset.getSeriesCount() - 1; i >= 0; i--) {
            dataset.removeSeries(dataset.getSeriesKey(i));
        }
    }

    public ChartPanel getPanel() {
        return chartPanel;
    }

    public XYPlot getPlot() {
        return plot;
    }

    public void setXAxisLabel(HygrothermalFunction hygrothermalFunction) {
        // The label text comes from the given function; the label listeners pass the chart's
        // current one.
        plot.getDomainAxis().setLabel(hygrothermalFunction.domainLabel());
    }

    public void setYAxisLabel(HygrothermalFunction hygrothermalFunction) {
        plot.getRangeAxis().setLabel(hygrothermalFunction.rangeLabel());
    }

    private class MyToolTipGenerator implements XYToolTipGenerator {
        /**
         * Values are read from the chart's own dataset field. For liquid transport coefficients
         * the plotted log10 is undone, so a point drawn at -8 shows 1e-8 as formatted by
         * DecimalScientificFormat; the HTML puts x and y on two lines.
         */
        public String generateToolTip(XYDataset xyDataset, int series, int item) {
            DecimalScientificFormat dsf = new DecimalScientificFormat();
            Number xValue = dataset.getXValue(series, item);
            Number yValue;
            if (hygrothermalFunction == HygrothermalFunction.LIQUID_TRANSPORT_COEFFICIENT_SUCTION
                    || hygrothermalFunction == HygrothermalFunction.LIQUID_TRANSPORT_COEFFICIENT_REDISTRIBUTION)
                yValue = Math.pow(10, dataset.getYValue(series, item));
            else
                yValue = dataset.getYValue(series, item);
            return "<html>" + hygrothermalFunction.domainLabel() + ": " + dsf.format(xValue) + "<br/>" + hygrothermalFunction.rangeLabel() + ": " + dsf.format(yValue) + "</html>";
        }
    }

    /**
     * Listener that updates the axis label when the label text of a hygrothermal function changes
     */
    private class LabelTextListener implements PropertyChangeListener {

        /**
         * Selects which axis this listener relabels.
         */
        private final boolean isX;

        public LabelTextListener(boolean isX) {
            this.isX = isX;
        }

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // Uses the function the chart is showing now, so a text change on any function
            // refreshes the current labels.
            if (isX) setXAxisLabel(hygrothermalFunction);
            else setYAxisLabel(hygrothermalFunction);
        }
    }
}
