/*
 * Shows a LayerWidths list as a one-column editable Swing table of thickness values in the unit
 * given by Translator.unit(). Edits, added rows and removed rows all change the LayerWidths
 * object. Each is then followed by a validation pass that gathers duplicated widths and tells
 * listeners whether the table is valid. The row count is cached in anzItems and updated by hand on
 * every add, remove or setData, so it must stay in step with the widths list. The table is valid
 * when no width repeats and every width is above zero in SystemUnits.IP.
 */
package de.syvalio.db.model;

import de.syvalio.api.unit.SystemUnits;
import de.syvalio.db.data.LayerWidth;
import de.syvalio.db.data.LayerWidths;
import de.syvalio.db.gui.Duplicates;
import de.syvalio.gui.translation.Translator;
import de.syvalio.gui.translation.format.DecimalScientificFormat;
import de.syvalio.gui.validator.Validatable;
import de.syvalio.gui.validator.ValidationListener;
import de.syvalio.gui.validator.ValidationListenerHandler;
import de.syvalio.unit.Dimension;

import java.text.ParseException;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.table.DefaultTableModel;

public class ThicknessTableModel extends DefaultTableModel implements Validatable, Duplicates {

	/**
	 * Cached row count that getRowCount returns; it is changed alongside the widths list and never
	 * read back from it.
	 */
	private int anzItems;

	private LayerWidths widths;

	/**
	 * Widths that occur more than once, in display units; it starts empty, so the first validation
	 * compares against a size of 0.
	 */
	private Collection<Double> duplicates = Collections.emptySet();

	// region Literals
	private final static int COLUMN_COUNT = 1;
	// endregion

	private final ValidationListenerHandler handler = new ValidationListenerHandler();

	/**
	 * Used both to check typed strings and to turn numeric values into the string form that
	 * LayerWidth.setValue receives.
	 */
	DecimalScientificFormat dsf = new DecimalScientificFormat(false);

	public ThicknessTableModel(final LayerWidths widths) {
		anzItems = widths.getCount();
		this.widths = widths;
	}

	@Override
	public int getColumnCount() {
		return COLUMN_COUNT;
	}

	@Override
	public int getRowCount() {
		return anzItems;
	}

	@Override
	public Object getValueAt(final int row, final int col) {
		switch (col) {
			case 0:
				return widths.getWidths().get(row).getWidth().getValue(Translator.unit()).doubleValue();
			default:
				return null;
		}
	}

	@Override
	public String getColumnName(final int col) {
		return "";
	}

	@Override
	public Class getColumnClass(final int col) {
		switch (col) {
			case 0:
				return Double.class;
			default:
				return String.class;
		}
	}

	@Override
	public void setValueAt(final Object value, final int row, final int col) {
		try {
			final LayerWidth layerWidth = widths.getWidths().get(row);
			final String width;
			// A string is parsed only to reject malformed text and is then stored as typed; any
			// other value is formatted first. On a ParseException or IllegalArgumentException the
			// old width stays and no event fires.
			if (value instanceof String) {
				final String val = (String) value;
				dsf.parse(val);
				width = val;
			} else {
				width = dsf.format(value);
			}

			layerWidth.setValue(width);
			validateAndFireIfInvalid();
			// Every row is reported as updated, so rows whose duplicate status changed through
			// this edit are repainted too.
			fireTableRowsUpdated(0, anzItems - 1);
		} catch (final IllegalArgumentException | ParseException ignored) {
		}
	}

	@Override
	public boolean isCellEditable(final int row, final int col) {
		return true;
	}

	public void addNewRow() {
		// initially set the column with a default value for every value
		Dimension thickness = new Dimension("0.0");
		widths.add(dsf.format(thickness.getValue(Translator.unit()).doubleValue()));
		// The post-increment yields the count before the add, which is the index reported as
		// inserted.
		final int index = anzItems++;
		validateAndFireIfInvalid();
		fireTableRowsInserted(index, index);
	}

	public void removeRows(final List<Integer> rows) {
		// Sorting the caller's list in place, largest index first, keeps earlier removals from
		// shifting rows still to be removed. For example, for rows [1, 3], row 3 is removed and
		// then row 1; in ascending order, the second removal would hit the old row 4.
		rows.sort(Comparator.reverseOrder());
		for (final Integer row : rows) {
			widths.remove(row.intValue());
			anzItems--;
			fireTableRowsDeleted(row, row);
		}
		validateAndFireIfInvalid();
	}

	/**
	 * Swaps in the new widths and count without firing a table event or rerunning validation, so
	 * duplicates keeps its previous contents until the next edit.
	 */
	public void setData(final LayerWidths widths) {
		anzItems = widths.getCount();
		this.widths = widths;
	}

	private void validateAndFireIfInvalid() {
		final Collection<Double> oldDuplicates = duplicates;
		final Collection<Double> nonDuplicates = new HashSet<>();
		// The filter keeps a width whenever adding it to nonDuplicates fails, meaning it was seen
		// before. For example, widths 1, 2, 1, 1 yield {1}.
		final Set<Double> duplicates = widths.getWidths().stream()
				.map(n -> n.getWidth().getValue(Translator.unit()).doubleValue())
				.filter(n -> !nonDuplicates.add(n))
				.collect(Collectors.toSet());
		// Listeners are notified here only when the number of distinct duplicates changes, and
		// again unconditionally below with the full validity, so one pass can fire twice.
		if (oldDuplicates.size() != duplicates.size())
			handler.fireValidationChanged(duplicates.isEmpty());
		this.duplicates = duplicates;
		handler.fireValidationChanged(isValidated());
	}

	@Override
	public Collection<Double> duplicates(final int column) {
		return duplicates;
	}

	@Override
	public boolean isValidated() {
		// Duplicates are found in display units, while the positivity check uses SystemUnits.IP.
		return duplicates.isEmpty()
				&& widths.getWidths()
				.stream()
				.map(layerWidth -> layerWidth.getWidth().getValue(SystemUnits.IP))
				.noneMatch(number -> number.doubleValue() <= 0);
	}

	@Override
	public void addValidationListener(final ValidationListener listener) {
		handler.addValidationListener(listener);
	}

	@Override
	public void removeValidationListener(final ValidationListener listener) {
		handler.removeValidationListener(listener);
	}
}
