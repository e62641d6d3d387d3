/*
 * Shows a construction's layers in two synchronized views: a table of number, name and thickness
 * on the left, and on the right a one-row drawing table whose header bands are coloured per layer
 * and sized in proportion to each layer's drawable thickness, with a strip of layer numbers above.
 * Both views read the same list from data.getLayer(). Any change, whether a cell edit, a
 * context-menu action, a model event or dragging a header band, ends in updateData. updateData
 * reloads both models, rebuilds the drawing columns and then recomputes their widths in
 * drawAssembly.
 */
package de.syvalio.db.gui;

import de.syvalio.db.IConstruction;
import de.syvalio.db.ILayer;
import de.syvalio.db.data.Layer;
import de.syvalio.db.global.DBConnection;
import de.syvalio.db.global.Datasource;
import de.syvalio.db.global.Global;
import de.syvalio.db.gui.renderer.MultiLineHeaderRenderer;
import de.syvalio.db.model.AssemblyTableModel;
import de.syvalio.db.model.DrawingTableModel;
import de.syvalio.db.model.EditableAssemblyTableModel;
import de.syvalio.db.util.DBGuiUtil;
import de.syvalio.db.util.Prop;
import de.syvalio.gui.DefaultTransferHandler;
import de.syvalio.gui.FieldBuilder;
import de.syvalio.gui.translation.Translator;
import de.syvalio.gui.translation.format.DecimalScientificFormat;
import de.syvalio.gui.util.DefaultColor;
import de.syvalio.gui.validator.ValidationListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultCellEditor;
import javax.swing.DropMode;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import jiconfont.icons.FontAwesome;
import jiconfont.swing.IconFontSwing;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AssemblyPanel extends DataPanel {

	/**
	 * Total pixel width that all drawing columns share between them; the number strip uses the
	 * same width so its labels line up over the bands.
	 */
	public static final int MAX_WIDTH = 550;
	
	private static final long serialVersionUID = -3341039372700496665L;
	
	private static final Logger logger = LoggerFactory.getLogger(AssemblyPanel.class);

	/**
	 * Lower bound, in the current display unit, for the thickness used in drawing, so very thin
	 * layers still get a visible band.
	 */
	private static final double MIN_DRAWABLE_THICKNESS = 0.008;
	
	private IConstruction data;
	private JPanel numberPanel;
	private JPanel drawingPanel;
	private JTable drawingTable;
	private DrawingTableModel drawingModel;
	/**
	 * Editor and renderer come from one FieldBuilder, so editing and display use the same format,
	 * and the editor accepts only positive, non-zero values.
	 */
	private final DefaultCellEditor cellEditor;
	private final DefaultTableCellRenderer cellRenderer;

	/**
	 * Either an EditableAssemblyTableModel or a plain AssemblyTableModel, depending on
	 * allowEditing; the context-menu actions cast it to the editable type.
	 */
	private final AssemblyTableModel model;
	
	public static final Color BACKGROUND_COLOR = UIManager.getColor("TabbedPane.background");

	
	public AssemblyPanel(Window parent, IConstruction data, Datasource datasource, boolean allowEditing, DBConnection dbConnection) {
		super(parent, allowEditing, true);
		this.data = data;
		setLayout(new BoxLayout(this, BoxLayout.LINE_AXIS));
		setBorder(BorderFactory.createEmptyBorder(11,11,11,11));

		List<ILayer> layer = data.getLayer();
		
		// Only the editable model gets this panel as listener and drag-and-drop row moving; the
		// transfer handler delegates create, copy and remove to that model.
		if (allowEditing) {
			EditableAssemblyTableModel editableModel = new EditableAssemblyTableModel(parent, datasource, layer, dbConnection);
			model = editableModel;
			model.addTableModelListener(this);
			table.setDragEnabled(true);
			table.setDropMode(DropMode.INSERT_ROWS);
			table.setTransferHandler(new DefaultTransferHandler(editableModel::createTransferable, editableModel::copy, editableModel::remove));
		}
		else {
			model = new AssemblyTableModel(layer);
		}
		// Three identifiers are needed, because setTableProperties addresses columns 0 and 2.
		model.setColumnIdentifiers(getColHeads());
		table.setModel(model);
		
		JTableHeader th = table.getTableHeader();
		TableCellRenderer headerRenderer = new MultiLineHeaderRenderer();
		th.setDefaultRenderer(headerRenderer);
		th.setReorderingAllowed(false);

		DecimalScientificFormat dsf = new DecimalScientificFormat(false);
		FieldBuilder<Double> positiveBuilder = FieldBuilder.create()
				.positive()
				.noZero()
				.format(dsf)
				.editFormat(dsf)
				.validationListeners(new ValidationListener[] {this})
				.horizontalAlignment(SwingConstants.TRAILING);
		cellEditor = positiveBuilder.buildCellEditor();
		// String and Double cells both get the positive, non-zero editor.
		table.setDefaultEditor(String.class, cellEditor);
		table.setDefaultEditor(Double.class, cellEditor);
		cellRenderer = positiveBuilder.buildCellRenderer();
		setTableProperties();
		
		ActionListener tableActionListener = new TableActionListener();		
		JMenuItem insertItem = new JMenuItem(Translator.translate("insert.layer"), IconFontSwing.buildIcon(FontAwesome.LONG_ARROW_RIGHT, 16f, DefaultColor.ADD));
		insertItem.addActionListener(tableActionListener);
		insertItem.setActionCommand("insert.layer");
		contextMenu.add(insertItem);

		JMenuItem replaceItem = new JMenuItem(Translator.translate("replace.layer"), IconFontSwing.buildIcon(FontAwesome.EXCHANGE, Global.ICON_FONT_SIZE, DefaultColor.EDIT));
		replaceItem.addActionListener(tableActionListener);
		replaceItem.setActionCommand("replace.layer");
		contextMenu.add(replaceItem);
		
		JMenuItem appendItem = new JMenuItem(Translator.translate("append.layer"), IconFontSwing.buildIcon(FontAwesome.LONG_ARROW_UP, 16f, DefaultColor.ADD));
		appendItem.addActionListener(tableActionListener);
		appendItem.setActionCommand("append.layer");
		contextMenu.add(appendItem);
		
		removeRow = new JMenuItem(Translator.translate("remove.layer"), IconFontSwing.buildIcon(FontAwesome.LONG_ARROW_LEFT, 16f, DefaultColor.REMOVE));
		removeRow.addActionListener(tableActionListener);
		removeRow.setActionCommand("remove.layer");
		removeRows = new JMenuItem(Translator.translate("remove.layers"), IconFontSwing.buildIcon(FontAwesome.LONG_ARROW_LEFT, 16f, DefaultColor.REMOVE));
		removeRows.addActionListener(tableActionListener);
		removeRows.setActionCommand("remove.layers");
		contextMenu.add(removeRow);
		
		JScrollPane tableScrollPane = new JScrollPane(table);
		tableScrollPane.setPreferredSize(new Dimension(250, 310));
		tableScrollPane.setMinimumSize(new Dimension(250, 310));
		// The menu is attached only when editing, and the table inherits it only then, so a
		// read-only panel shows no layer actions.
		if (allowEditing) {
			tableScrollPane.setComponentPopupMenu(contextMenu);
		}
		else {
			tableScrollPane.setComponentPopupMenu(null);
		}
		table.setInheritsPopupMenu(allowEditing);
		add(tableScrollPane);
		
		add(Box.createRigidArea(new Dimension(11, 310)));

		drawingModel = new DrawingTableModel(layer);
		drawingModel.addTableModelListener(new DrawingTableListener());
		drawingTable = new JTable(drawingModel);
		drawingTable.setDefaultRenderer(Layer.class, new ThicknessCellRenderer());
		JTableHeader header = drawingTable.getTableHeader();
		// Shared by the column-model listener and the header mouse listener. columnMoved fires
		// many times during one drag. The first event records the start index and every later one
		// overwrites the target, and the release applies the move once. Example: dragging band 0
		// across two neighbours gives events 0→1 and 1→2, so fromTo = {0, 2}, and layer 0 is
		// reinserted at index 2.
		AtomicBoolean columnDragged = new AtomicBoolean(false);
		int[] fromTo = new int[2];
		header.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseReleased(MouseEvent e) {
				if(columnDragged.get()) {
					int fromIndex = fromTo[0];
					int toIndex = fromTo[1];
					logger.info("move column {} to {}", fromIndex, toIndex);
					columnDragged.set(false);
					List<ILayer> l = data.getLayer();
					// Reorders the real layer list to match the view; updateData then rebuilds the
					// columns from the model, so view and model order agree again.
					ILayer from = l.remove(fromIndex);
					l.add(toIndex, from);
					updateData();
				}
			}
		});

		drawingTable.getColumnModel().addColumnModelListener(new TableColumnModelListener() {
			@Override
			public void columnSelectionChanged(ListSelectionEvent e) {
				;
			}
			
			@Override
			public void columnRemoved(TableColumnModelEvent e) {
				;
			}
			
			@Override
			public void columnMoved(TableColumnModelEvent e) {
				// Events with equal from and to indices also arrive during a drag and are ignored.
				if(e.getFromIndex() != e.getToIndex()) {
					if (!columnDragged.getAndSet(true)) {
						fromTo[0] = e.getFromIndex();
					}
					fromTo[1] = e.getToIndex();
				}
			}

			@Override
			public void columnMarginChanged(ChangeEvent e) {
				;
			}

			@Override
			public void columnAdded(TableColumnModelEvent e) {
				;
			}

		});
		
		// Wraps the header's original renderer so each band is painted in its layer's colour.
		TableCellRenderer hr = header.getDefaultRenderer();
		header.setDefaultRenderer(new TableCellRenderer() {
			private JLabel lbl;
			
			@Override
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
				// During a drag, view and model indices differ, so the colour is looked up by
				// model index to stay with its layer.
				int modelColumn = table.convertColumnIndexToModel(column);
				lbl = (JLabel) hr.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, modelColumn);
				lbl.setBackground(data.getLayer().get(modelColumn).getColor());
				// Only the last view column gets a right edge; the others leave it out so
				// neighbouring bands share one dividing line.
				if (column == data.getLayer().size()-1 ) {
					lbl.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, Color.DARK_GRAY));
				}
				else {
					lbl.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 0, Color.DARK_GRAY));
				}
				return lbl;
			}
		});
		if (!allowEditing) {
			header.setEnabled(false);
		}
		// The drawing table is display only; in editing mode the header stays enabled so bands can
		// still be dragged.
		drawingTable.setEnabled(false);

		numberPanel = new JPanel();
		numberPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
		numberPanel.setLayout(new BoxLayout(numberPanel, BoxLayout.LINE_AXIS));
		numberPanel.setPreferredSize(new Dimension(MAX_WIDTH, 20));
		// Numbers on top, coloured header bands in the centre, the single table row at the bottom.
		drawingPanel = new JPanel(new BorderLayout());
		drawingPanel.add(numberPanel, BorderLayout.PAGE_START);
		drawingPanel.add(drawingTable.getTableHeader(), BorderLayout.CENTER);
		drawingPanel.add(drawingTable, BorderLayout.PAGE_END);
		add(drawingPanel);
	}

	/**
	 * Thickness in the current unit, raised to at least MIN_DRAWABLE_THICKNESS; for example, 0.001
	 * becomes 0.008.
	 */
	public static double getDrawableLayerThickness(ILayer layer) {
		return Math.max(layer.getThickness().getValue(Translator.unit()).doubleValue(), MIN_DRAWABLE_THICKNESS);
	}

	@Override
	protected void setTableProperties() {
		if (!allowEditing) {
			table.setEnabled(false);
		}
		TableColumn tc0 = table.getColumnModel().getColumn(0);
	    TableColumn tc2 = table.getColumnModel().getColumn(2);
	    tc0.setMaxWidth(30);
	    tc2.setMaxWidth(50);
	    tc2.setCellRenderer(cellRenderer);
	}

	@Override
	public void updateData() {
		model.setData(data.getLayer());
		model.setColumnIdentifiers(getColHeads());
		setTableProperties();
		model.fireTableDataChanged(); 

		
		drawingModel.setData(data.getLayer());
		drawingModel.fireTableDataChanged(); 
		// The layer count may have changed, so columns are recreated before drawAssembly looks
		// them up by index.
		drawingTable.createDefaultColumnsFromModel();
		drawAssembly();
	}

	/**
	 * Reached only through the context menu, which is attached only when editing, so the casts to
	 * EditableAssemblyTableModel hold there.
	 */
	private class TableActionListener implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {
			int index;

			if ("insert.layer".equals(e.getActionCommand())) {
				// An empty table has no row to select, so insertion goes to index 0.
				if (model.getRowCount() == 0) {
					((EditableAssemblyTableModel)model).addRow(0);
				}
				else {
					index = table.getSelectedRow();
					if (index >= 0) {
						((EditableAssemblyTableModel)model).addRow(index);
					}
					else {
						// hint: select a row
						JOptionPane.showMessageDialog(parent, Translator.translate("selectRequested"), Translator.translate("information"), JOptionPane.WARNING_MESSAGE);
					}
				}
			}
			else if ("replace.layer".equals(e.getActionCommand())) {
				// Replacing needs exactly one selected row: it is removed and a new row is added
				// at the same index.
				int[] selectedRows = table.getSelectedRows();
				if (selectedRows.length == 1) {
					((EditableAssemblyTableModel)model).removeRows(selectedRows);
					((EditableAssemblyTableModel)model).addRow(selectedRows[0]);
				}
				else {
					// hint: select one row
					JOptionPane.showMessageDialog(parent, Translator.translate("selectRequested"), Translator.translate("information"), JOptionPane.WARNING_MESSAGE);
				}
			}
			else if ("append.layer".equals(e.getActionCommand())) {
				((EditableAssemblyTableModel)model).appendRow();
			}
			else if ("remove.layer".equals(e.getActionCommand()) || "remove.layers".equals(e.getActionCommand())) {
				int[] selectedRows = table.getSelectedRows();
				
				if (selectedRows.length > 0) {
					((EditableAssemblyTableModel)model).removeRows(selectedRows);
				}
				else {
					// hint: select at least one row
					JOptionPane.showMessageDialog(parent, Translator.translate("selectRequested"), Translator.translate("information"), JOptionPane.WARNING_MESSAGE);
				}
			}
			// Runs after every command, even when only a warning was shown.
			updateData();
		}
	}
	
	
	/**
	 * Reacts to drawing-model events. Updates refresh only for a real row and a column above 0;
	 * other event types refresh too, and an insert first selects the new rows in the left table.
	 */
	private class DrawingTableListener implements TableModelListener {
		@Override
		public void tableChanged(TableModelEvent e) {
			int row = e.getFirstRow();
			int col = e.getColumn();
			if (e.getType() == TableModelEvent.UPDATE) {
				if (row>=0 && col>0) {
					updateData();
				}
			}
			else {
				if (e.getType() == TableModelEvent.INSERT) {
					table.setRowSelectionInterval(row, e.getLastRow());
				}
				updateData();
			}
		}
	}

	
	/**
	 * Works in two passes: it first sums the drawable thicknesses, then gives each layer w =
	 * round(thickness / total * MAX_WIDTH) pixels. Example: 0.2 and 0.1 give a total of 0.3, so
	 * the widths are round(366.67) = 367 and round(183.33) = 183. Each column is locked to w by
	 * equal min, max and preferred widths, and its number label gets the same width so the numbers
	 * sit above their bands. It needs at least as many drawing columns as layers; with no layers
	 * the strip stays empty.
	 */
	private void drawAssembly() {
		int number = 0;
		// Old labels are cleared first; otherwise they would pile up on each redraw.
		numberPanel.removeAll();
		double totalThickness = 0;
		for (ILayer aLayer : data.getLayer()) {
			totalThickness += getDrawableLayerThickness(aLayer);
		}
		for (ILayer aLayer : data.getLayer()) {
			int w = (int)Math.round(getDrawableLayerThickness(aLayer) / totalThickness * MAX_WIDTH);
			int h = 150;
			Dimension size = new Dimension(w,h);
			JLabel numLabel = new JLabel();
			numLabel.setPreferredSize(size);
			numLabel.setSize(size);
			numLabel.setMinimumSize(size);
			numLabel.setMaximumSize(size);
			TableColumn column = drawingTable.getColumnModel().getColumn(number);
			column.setResizable(false);
			column.setPreferredWidth(w);
			column.setMinWidth(w);
			column.setMaxWidth(w);
			number++;
			numLabel.setText(String.valueOf(number));
			numLabel.setToolTipText(String.valueOf(number));
			numLabel.setHorizontalAlignment(SwingConstants.CENTER);
			numLabel.setVerticalAlignment(SwingConstants.BOTTOM);
			numberPanel.add(numLabel);
		}
		drawingPanel.revalidate();
		drawingPanel.repaint();
		drawingPanel.setMaximumSize(new Dimension(MAX_WIDTH, 250));
	}

	/**
	 * The newline splits the thickness header into its name and the bracketed unit symbol for the
	 * multi-line header renderer.
	 */
	private static String[] getColHeads() {
		return new String[] {
				Translator.translate("number.short"), 
				Translator.translate("assembly.tableHeader"), 
				Prop.THICKNESS.getLongName(Translator.unit()) + "\n[" + Prop.THICKNESS.getSymbol(Translator.unit()) + "]" 
				};
	}

	/**
	 * Re-reads the translated headers and the thicknesses in the new unit.
	 */
	public void localeChanged() {
		updateData();
	}

	/**
	 * Swing's fireTableDataChanged sends an event with column -1, so the refresh in updateData
	 * fails the col > 0 test here and does not re-enter updateData.
	 */
	@Override
	public void tableChanged(TableModelEvent e) {
		int row = e.getFirstRow();
		int col = e.getColumn();
		if (e.getType() == TableModelEvent.UPDATE) {
			if (row>=0 && col>0) {
				updateData();
			}
		}
		else {
			updateData();
			if (e.getType() == TableModelEvent.INSERT) {
				// Selects the inserted rows after the refresh.
				table.setRowSelectionInterval(row, e.getLastRow());
			}
		}
	}

	public IConstruction getData() {
		return data;
	}
	
	
	@Override
	public boolean isValidated() {
		return true;
	}

	/**
	 * Shows Double cells with up to three decimals, so 0.25 shows as "0.25" and 2 as "2.0", with
	 * the scientific form in the tooltip.
	 */
	private static class ThicknessCellRenderer extends DefaultTableCellRenderer {
		NumberFormat tooltipNf = new DecimalScientificFormat();
		NumberFormat nf = new DecimalFormat("0.0##");

		@Override
		public void setValue(Object value) {
			if (value instanceof Double) {
				setText(nf.format(value));
				setToolTipText(tooltipNf.format(value));
				setHorizontalAlignment(SwingConstants.CENTER);
				setForeground(DBGuiUtil.FOREGROUND_COLOR);
				setBackground(BACKGROUND_COLOR);
			}
		}
	}
}
