/*
 * Swing panel that shows a construction's info text in a word-wrapping text area inside a scroll
 * pane, two-way bound to the construction's info text property and editable only when the
 * constructor flag allows.
 */
package de.syvalio.db.gui;

import de.syvalio.db.IConstruction;
import de.syvalio.gui.BindingUtil;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class InfoConsPanel extends JPanel {

    private static final long serialVersionUID = -2_962863_437086577025L;

    private JTextArea infoText;
    private final IConstruction data;

    /**
     * Panel for showing the info text of a construction.
     */
    InfoConsPanel(IConstruction data, boolean isEditable) {
        this.data = data;

        setLayout(new GridBagLayout());

        infoText = new JTextArea();
        BindingUtil.bindBidirectional(infoText, data.infoTextProperty());
        infoText.setLineWrap(true);
        infoText.setWrapStyleWord(true);
        infoText.setEditable(isEditable);
        infoText.setCaretPosition(0);
        JScrollPane infoScrollPane = new JScrollPane(infoText);

        GridBagConstraints gc = new GridBagConstraints();

        gc.gridx = 0;
        gc.gridy = 0;
        gc.gridwidth = 1;
        gc.gridheight = 1;
        gc.insets = new Insets(11, 11, 11, 11);
        // Fill BOTH with both weights at 1 lets the scroll pane take all spare space, with an
        // 11-pixel margin on every side.
        gc.fill = GridBagConstraints.BOTH;
        gc.weightx = 1.0;
        gc.weighty = 1.0;
        add(infoScrollPane, gc);
    }

    public void setData(IConstruction construction) {
        data.setConstruction(construction);
        // Swapping the construction changes the bound text; moving the caret to 0 shows the new
        // text from its top.
        infoText.setCaretPosition(0);
    }
}
