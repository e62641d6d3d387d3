/*
 * Provides a search text field with a clickable icon inside it; the field's default text means
 * that no search is running. The text property drives everything else. A binding derives the icon
 * state from the text, a string property exposes the search term with the default mapped to "",
 * and a boolean binding reports whether a search is active. Focus, icon clicks and the Escape key
 * switch between the default text, an empty field and user input. The isSearching and gainFocus
 * flags stop these transitions from refocusing or clearing the field while they run.
 */
package de.syvalio.db.gui;

import de.syvalio.db.global.DBConfig;
import de.syvalio.db.global.Global;
import de.syvalio.db.util.DBGuiUtil;
import de.syvalio.gui.BindingUtil;
import de.syvalio.gui.JTranslatedCheckbox;
import de.syvalio.gui.translation.Translator;
import de.syvalio.gui.util.DefaultColor;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Objects;

import javafx.beans.binding.Binding;
import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.property.ReadOnlyStringProperty;
import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import jiconfont.icons.FontAwesome;
import jiconfont.swing.IconFontSwing;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SearchPanel extends JPanel implements FocusListener
{
	private static final Logger	logger				= LoggerFactory.getLogger(SearchPanel.class);

	private static final int	FIELD_WIDTH			= 21;

	private final JTextField	searchField;

	private final JLabel		searchLabel;

	/**
	 * Holds the field's text. It equals defaultSearchText when the search is idle.
	 */
	private final StringProperty								searchTextValue;

	private final String		defaultSearchText;

	private final BooleanBinding							searchActive;

	private final ReadOnlyStringWrapper							searchString			= new ReadOnlyStringWrapper();

	/**
	 * Chooses the icon from the text: an empty text gives CLOSE, the default text gives SEARCH,
	 * and anything else gives CLEAR_SEARCH.
	 */
	private final Binding<Description>							description;

	/**
	 * When false, focusGained leaves the text alone. setIconState sets it to false while it moves
	 * focus itself.
	 */
	private boolean				gainFocus			= true;

	/**
	 * Cleared only during stopSearch, so restoring the default text does not pull focus back into
	 * the field.
	 */
	private boolean				isSearching			= true;


	public SearchPanel(@NotNull String defaultSearchText, boolean addExtendedSearch)
	{
		this(defaultSearchText, addExtendedSearch, null);
	}

	public SearchPanel(@NotNull String defaultSearchText, boolean addExtendedSearch,
			@Nullable JComponent sizing)
	{
		super(new GridBagLayout());
		this.defaultSearchText = defaultSearchText;

		searchField = new JTextField(defaultSearchText, FIELD_WIDTH);

		searchTextValue = new SimpleStringProperty(defaultSearchText);
		BindingUtil.bindBidirectional(searchField, searchTextValue);

		description = Bindings.createObjectBinding(() -> {
			String s = searchTextValue.get();
			if (s.isEmpty())
				return Description.CLOSE;
			if (Objects.equals(defaultSearchText, s))
				return Description.SEARCH;
			return Description.CLEAR_SEARCH;
		}, searchTextValue);

		// Published text is "" for the default text. An empty field also yields "", although
		// searchActive is then true.
		searchString.bind(Bindings.createStringBinding(() -> {
			String s = searchTextValue.get();
			if (Objects.equals(defaultSearchText, s))
				return "";
			return s;
		}, searchTextValue));

		searchLabel = new JLabel();
		searchLabel.setCursor(DBGuiUtil.DEFAULT_CURSOR);
		searchLabel.setFocusable(true);

		description.addListener((observable, oldValue, newValue) ->
				setIconState(searchLabel, oldValue, newValue));
		// Sets the initial icon. Because searchField is already assigned here, this call also
		// requests focus for the field without clearing the default text.
		setIconState(searchLabel, Description.SEARCH, Description.SEARCH);

		searchTextValue.addListener((observable, oldValue, newValue) ->
		{
		});

		searchLabel.addMouseListener(new MouseAdapter()
		{

			@Override
			public void mouseClicked(MouseEvent e)
			{
				// Each click moves one step. SEARCH clears the field and focuses it; CLEAR_SEARCH
				// empties the text, which turns the icon into CLOSE; CLOSE restores the default
				// text.
				var description = SearchPanel.this.description.getValue();
				logger.trace("click with state {}", description);
				switch (description)
				{
					case SEARCH ->
					{
						searchTextValue.set("");
						searchField.requestFocus();
					}
					case CLEAR_SEARCH -> searchTextValue.set("");
					case CLOSE -> stopSearch();
				}
			}
		});

		// The icon label sits inside the text field at its right edge.
		searchField.setLayout(new BorderLayout());
		searchField.add(searchLabel, BorderLayout.EAST);

		searchField.addFocusListener(this);

		searchField.addKeyListener(new KeyAdapter()
		{
			@Override
			public void keyReleased(KeyEvent keyEvent)
			{
				if (keyEvent.getKeyCode() == KeyEvent.VK_ESCAPE)
				{
					stopSearch();
				}
				else if (keyEvent.isControlDown() && keyEvent.getKeyCode() == KeyEvent.VK_F || keyEvent.getKeyCode() == KeyEvent.VK_CONTROL)
				{
				}
			}
		});

		GridBagConstraints gc = new GridBagConstraints();

		gc.gridx = 0;
		gc.gridy = 0;
		gc.anchor = GridBagConstraints.WEST;
		gc.weightx = 1;
		gc.fill = GridBagConstraints.HORIZONTAL;
		add(searchField, gc);

		// The search is active whenever the text differs from the default, including when the
		// field is empty.
		searchActive = Bindings.createBooleanBinding(() -> !Objects.equals(searchTextValue.get(), defaultSearchText), searchTextValue);
		if (addExtendedSearch)
		{
			gc.gridy = 1;
			gc.insets.left = 3;
			JCheckBox extendedSearch = new JTranslatedCheckbox("search.includeInfotext",
					null, DBConfig.includeMaterialInformation());
			extendedSearch.setMnemonic(KeyEvent.VK_M);
			add(extendedSearch, gc);
			// The checkbox appears only while a search is active. It writes the
			// include-information option to DBConfig.
			BindingUtil.bindVisibility(searchActive, extendedSearch);
			BindingUtil.bindBidirectional(extendedSearch, DBConfig.includeMaterialInformationProperty());
			if (sizing != null)
			{
				// When the checkbox appears or disappears, the sizing component gets this panel's
				// current height and keeps its width. The window root is then re-laid out.
				searchActive.addListener((observable, oldValue, newValue) ->
				{
					var size = sizing.getPreferredSize();
					sizing.setPreferredSize(new Dimension(size.width, getHeight()));
					var root = SwingUtilities.getRoot(sizing);
					root.revalidate();
					root.repaint();
				});
			}
		}
	}

	private void setIconState(@NotNull JLabel label, Description oldDescription, Description description)
	{
		label.setIcon(description.icon);
		label.setToolTipText(description.toolTip());
		// A change back to SEARCH, except one coming from CLOSE, refocuses the field. gainFocus is
		// false during the request so that focusGained does not empty the default text.
		if (isSearching && description == Description.SEARCH && oldDescription != Description.CLOSE && searchField != null)
		{
			gainFocus = false;
			searchField.requestFocus();
			gainFocus = true;
		}
	}

	/**
	 * Restores the default text with isSearching off, then moves focus to the icon label so the
	 * field is no longer focused.
	 */
	private void stopSearch()
	{
		isSearching = false;
		searchTextValue.set(defaultSearchText);
		searchLabel.requestFocus();
		isSearching = true;
	}

	public ReadOnlyStringProperty searchStringProperty()
	{
		return searchString.getReadOnlyProperty();
	}

	public String getSearchString()
	{
		return searchString.get();
	}

	public BooleanBinding searchActiveProperty()
	{
		return searchActive;
	}

	public boolean isSearchActive()
	{
		return searchActive.get();
	}

	@Override
	public void focusGained(FocusEvent e)
	{
		// Focusing the idle field empties it so the user can type. Text that differs from the
		// default is kept.
		if (gainFocus && Objects.equals(defaultSearchText, searchTextValue.get()))
		{
			logger.trace("set empty search on focus gained");
			searchTextValue.set("");
		}
	}

	@Override
	public void focusLost(FocusEvent e)
	{
	}

	/**
	 * Empties the field, which makes the search active, and focuses it.
	 */
	public void start()
	{
		logger.trace("starting search");
		searchTextValue.set("");
		searchField.requestFocus();
	}

	public void stop()
	{
		logger.trace("stopping search");
		stopSearch();
	}

	/**
	 * Each state pairs an icon with a translation key. The tooltip is translated on every call.
	 */
	private enum Description
	{
		SEARCH(Helper.SEARCH, "search"),
		CLEAR_SEARCH(Helper.CLEAR, "search.clearField"),
		CLOSE(Helper.CLOSE, "search.finish");

		@NotNull
		private final Icon	icon;

		@NotNull
		private final String toolTipKey;

		Description(@NotNull Icon icon, @NotNull String toolTipKey)
		{
			this.icon = icon;
			this.toolTipKey = toolTipKey;
		}

		String toolTip()
		{
			return Translator.translate(toolTipKey);
		}

		/**
		 * The icons live in a nested holder because an enum's constant arguments cannot refer to
		 * the enum's own static fields, which are not yet set when the constants are built.
		 */
		static class Helper
		{
			private static final Icon SEARCH = IconFontSwing.buildIcon(FontAwesome.SEARCH, Global.ICON_FONT_SIZE, DefaultColor.EDIT);
			private static final Icon CLOSE = IconFontSwing.buildIcon(FontAwesome.TIMES, Global.ICON_FONT_SIZE, DefaultColor.REMOVE);
			private static final Icon CLEAR = IconFontSwing.buildIcon(FontAwesome.ERASER, Global.ICON_FONT_SIZE, DefaultColor.DEFAULT_ICON_COLOR);
		}
	}

}
