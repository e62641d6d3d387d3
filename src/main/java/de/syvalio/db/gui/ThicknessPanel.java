/*
 * Edits a list of layer thicknesses in a sortable one-column table backed by a ThicknessTableModel
 * over the given LayerWidths, with add and remove buttons and a context menu that does the same.
 * Buttons and menu items all send their action command to actionPerformed, which changes the
 * model. The model's change events come back through tableChanged to enable or disable the remove
 * button. Validity combines the shared cell editor field and the model in one GroupValidator, and
 * this panel passes its changes on to its own listeners.
 */
package de.syvalio.db.gui;

import de.syvalio.db.data.LayerWidth;
import de.syvalio.db.data.LayerWidths;
import de.syvalio.db.model.ThicknessTableModel;
import de.syvalio.db.util.Prop;
import de.syvalio.db.util.RXTable;
import de.syvalio.gui.FieldBuilder;
import de.syvalio.gui.FormattedCellEditor;
import de.syvalio.gui.FormattedNumberField;
import de.syvalio.gui.JTranslatedButton;
import de.syvalio.gui.TranslatedUnitLabelBuilder;
import de.syvalio.gui.translation.Translator;
import de.syvalio.gui.translation.format.DecimalScientificFormat;
import de.syvalio.gui.validator.GroupValidator;
import de.syvalio.gui.validator.Validatable;
import de.syvalio.gui.validator.ValidationListener;
import de.syvalio.gui.validator.ValidationListenerHandler;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.RowSorter;
import javax.swing.SwingConstants;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

class ThicknessPanel extends JPanel implements TableModelListener, ActionListener, Validatable, ValidationListener {

	private static final long serialVersionUID = -849810344264236140L;

	/**
	 * These strings are both the action commands that actionPerformed compares and, for the menu
	 * items, the translation keys of their labels.
	 */
	private static final String ADD_ACTION = "add";
	private static final String REMOVE_ACTION = "remove";

	private JScrollPane listScroller;
	private JTable thicknessTable;
	private JButton removeButton;
	/**
	 * Used only as the parent of the warning dialog shown when remove is pressed with nothing
	 * selected.
	 */
	private JDialog owner;

	/**
	 * This is the same LayerWidths the table model wraps, so its count and contents follow every
	 * add and remove made through the model.
	 */
	private LayerWidths widths;

	private final GroupValidator validator;

	/**
	 * Holds the listeners registered on this panel, not the inner validator's; validationChanged
	 * relays group results to them.
	 */
	private final ValidationListenerHandler handler = new ValidationListenerHandler();

	/**
	 * Create the panel.
	 */
	ThicknessPanel(JDialog owner, LayerWidths widths) {
		this.setLayout(new BoxLayout(this, BoxLayout.LINE_AXIS));
		this.owner = owner;
		this.widths = widths;

		// --------------------------------------------------------
		// Create table
		ThicknessTableModel model = new ThicknessTableModel(widths);
		// Registering here lets tableChanged refresh the remove button after every add, remove or
		// edit.
		model.addTableModelListener(this);
		RXTable table = new RXTable(model);
		table.selectAllOnTyping(true);
		thicknessTable = table;
		thicknessTable.setTableHeader(null);
		// The automatic sorter reorders rows in the view only, so any view index must be converted
		// before it is used against the model.
		thicknessTable.setAutoCreateRowSorter(true);
		RowSorter<? extends TableModel> sorter = thicknessTable.getRowSorter();
		// A single toggle on an unsorted column sorts it ascending, so thicknesses are listed
		// smallest first from the start.
		sorter.toggleSortOrder(0);
		if (sorter instanceof TableRowSorter<?>) {
			TableRowSorter<?> tableSorter = (TableRowSorter<?>) sorter;
			// Without this, an edited value would stay at its old position until the next explicit
			// sort.
			tableSorter.setSortsOnUpdates(true);
		}

		DecimalScientificFormat dsf = new DecimalScientificFormat(false);
		// The editor rejects negative and zero values and starts from 1, so every committed
		// thickness is strictly positive.
		FieldBuilder<Double> positiveFieldBuilder = FieldBuilder.create().positive().noZero().value(1D).format(dsf)
				.editFormat(dsf).horizontalAlignment(SwingConstants.TRAILING);

		FormattedNumberField<Double> positiveDecimalFieldEditor = positiveFieldBuilder.build();

		DefaultCellEditor cellEditor = new FormattedCellEditor(positiveDecimalFieldEditor);

		thicknessTable.setDefaultEditor(String.class, cellEditor);
		// One editor instance serves both column classes the model may report. The same field also
		// feeds the renderer and the validator, so its state is shared across all three.
		thicknessTable.setDefaultEditor(Double.class, cellEditor);

		DefaultTableCellRenderer cellRenderer = new DuplicateCellRenderer(positiveDecimalFieldEditor);

		thicknessTable.setDefaultRenderer(String.class, cellRenderer);
		thicknessTable.setDefaultRenderer(Double.class, cellRenderer);

		// --------------------------------------------------------
		// Create context menu

		JMenuItem addThickness = makeMenuItem(ADD_ACTION, this);
		// makeMenuItem uses the key as the action command, so menu items reach the same branches
		// of actionPerformed as the buttons.
		JMenuItem removeThickness = makeMenuItem(REMOVE_ACTION, this);

		JPopupMenu contextMenu = new JPopupMenu();
		contextMenu.add(addThickness);
		contextMenu.add(removeThickness);

		// The panel counts as valid only when both the editing field and the model report valid.
		validator = new GroupValidator(new Validatable[] { positiveDecimalFieldEditor, model });
		validator.addValidationListener(this);

		// --------------------------------------------------------
		// Create panel with list (scrollable)

		listScroller = new JScrollPane(thicknessTable);
		listScroller.setPreferredSize(new Dimension(80, 200));
		listScroller.setMinimumSize(new Dimension(80, 200));
		// Fixing all three sizes stops BoxLayout from stretching the list beyond 80 by 200 pixels.
		listScroller.setMaximumSize(new Dimension(80, 200));
		listScroller.setAlignmentX(LEFT_ALIGNMENT);
		listScroller.setComponentPopupMenu(contextMenu);
		// Right-clicks on the table rows show the scroll pane's context menu as well, not only
		// clicks on its empty area.
		thicknessTable.setInheritsPopupMenu(true);

		// --------------------------------------------------------
		// Create panel with list and label

		JPanel listPanel = new JPanel();
		listPanel.setAlignmentY(Component.TOP_ALIGNMENT);
		listPanel.setLayout(new BoxLayout(listPanel, BoxLayout.PAGE_AXIS));

		JLabel lblThickness;
		lblThickness = new TranslatedUnitLabelBuilder(Prop.THICKNESS).displayDot(true).createSwing();
		lblThickness.setAlignmentX(Component.LEFT_ALIGNMENT);

		listPanel.add(lblThickness);
		listPanel.add(Box.createRigidArea(new Dimension(0, 5)));
		listPanel.add(listScroller);

		// --------------------------------------------------------
		// Panel with add and remove buttons

		JButton addButton = new JTranslatedButton("add");

		addButton.setAlignmentX(Component.LEFT_ALIGNMENT);
		addButton.setActionCommand(ADD_ACTION);
		addButton.addActionListener(this);

		removeButton = new JTranslatedButton("remove");

		double addWidth = addButton.getPreferredSize().getWidth();
		double removeWidth = removeButton.getPreferredSize().getWidth();
		// Both buttons take the preferred size of the wider one. For example, if add is 60 pixels
		// wide and remove is 75, add receives remove's size and they line up as a column.
		if (addWidth > removeWidth) {
			removeButton.setPreferredSize(addButton.getPreferredSize());
			removeButton.setMinimumSize(addButton.getPreferredSize());
			removeButton.setMaximumSize(addButton.getPreferredSize());
		} else {
			addButton.setPreferredSize(removeButton.getPreferredSize());
			addButton.setMinimumSize(removeButton.getPreferredSize());
			addButton.setMaximumSize(removeButton.getPreferredSize());
		}

		removeButton.setAlignmentX(Component.LEFT_ALIGNMENT);
		removeButton.setActionCommand(REMOVE_ACTION);
		removeButton.addActionListener(this);
		// Sets the initial state, since tableChanged runs only after the model changes.
		removeButton.setEnabled(widths.getCount() > 0);

		JPanel buttonPanel = new JPanel();
		buttonPanel.setAlignmentY(Component.TOP_ALIGNMENT);
		buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.PAGE_AXIS));

		// Add margin on top
		buttonPanel.add(Box.createRigidArea(new Dimension(0, 21)));
		buttonPanel.add(addButton);
		buttonPanel.add(Box.createRigidArea(new Dimension(0, 11)));
		buttonPanel.add(removeButton);

		this.add(Box.createRigidArea(new Dimension(11, 12)));
		this.add(listPanel);
		this.add(Box.createRigidArea(new Dimension(11, 0)));
		this.add(buttonPanel);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (ADD_ACTION.equals(e.getActionCommand())) {
			((ThicknessTableModel) thicknessTable.getModel()).addNewRow();
			// Scrolls to the view position of model row 0, then starts editing and selects view
			// row 0, the top row under the ascending sort.
			listScroller.getViewport().scrollRectToVisible(
					thicknessTable.getCellRect(thicknessTable.convertRowIndexToView(0), 0, true));
			thicknessTable.requestFocus();
			thicknessTable.editCellAt(0, 0);
			thicknessTable.setRowSelectionInterval(0, 0);
		} else if (REMOVE_ACTION.equals(e.getActionCommand())) {
			// Selected rows are view indices. Each one is converted to a model index, because
			// after sorting the same number can point to a different row in the model.
			int[] index = thicknessTable.getSelectedRows();
			if (index.length > 0) {
				List<Integer> indices = new ArrayList<>(index.length);
				for (int anIndex : index) {
					indices.add(Integer.valueOf(thicknessTable.convertRowIndexToModel(anIndex)));
				}
				((ThicknessTableModel) thicknessTable.getModel()).removeRows(indices);
			} else {
				// With an empty selection nothing is removed and the user is asked to select a row
				// instead.
				JOptionPane.showMessageDialog(owner, Translator.translate("selectRequested"),
						Translator.translate("information"), JOptionPane.WARNING_MESSAGE);
			}
		}
	}

	Collection<LayerWidth> getThicknesses() {
		// Returns a read-only view, not a copy, so later edits in the table show through while
		// callers cannot change the collection.
		return Collections.unmodifiableCollection(widths.getWidths());
	}

	// --------------------------------------------------------------------------------------------------------------------
	// TableModelListener
	// --------------------------------------------------------------------------------------------------------------------

	@Override
	public void tableChanged(TableModelEvent e) {
		// The button is enabled only while at least one width exists, so an empty list cannot
		// reach the remove branch through the button.
		removeButton.setEnabled(widths.getCount() > 0);
	}

	// --------------------------------------------------------------------------------------------------------------------
	// Validator
	// --------------------------------------------------------------------------------------------------------------------

	@Override
	public boolean isValidated() {
		// Answers from the group result of the editor field and the model.
		return validator.isValidated();
	}

	@Override
	public void addValidationListener(ValidationListener listener) {
		handler.addValidationListener(listener);
	}

	@Override
	public void removeValidationListener(ValidationListener listener) {
		handler.removeValidationListener(listener);
	}

	@Override
	public void validationChanged(boolean validated) {
		// Called by the inner GroupValidator and forwarded unchanged to every listener registered
		// on this panel.
		handler.fireValidationChanged(validated);
	}

	private JMenuItem makeMenuItem(String translationKey, ActionListener listener) {
		JMenuItem item = new JMenuItem(Translator.translate(translationKey));
		item.addActionListener(listener);
		// The key serves both as the source of the label text and as the command that
		// actionPerformed matches.
		item.setActionCommand(translationKey);
		return item;
	}

}
