/*
 * Provides dialog buttons for OK, Cancel and Help, placed in equal-width cells at the right edge.
 * The option field records how the dialog was closed; it stays null until OK or Cancel closes it.
 */
package de.syvalio.db.gui;

import de.syvalio.db.V6;
import de.syvalio.db.global.DlgOption;
import de.syvalio.gui.JTranslatedButton;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

public class StdButtonPanel extends ButtonPanel {
  private static final long serialVersionUID = -1656167961866035112L;
  private DlgOption option;

  private JButton okButton;

  public StdButtonPanel(JDialog dialog) {
    setLayout(new BorderLayout());
    {
      JPanel rightButtons = new JPanel(new GridLayout(1, 3, 5, 11));
      rightButtons.setBorder(new EmptyBorder(new Insets(17, 12, 11, 11)));

      okButton = new JTranslatedButton("ok");
      okButton.setEnabled(true);
      // The validation check runs later on the event thread. If a validator exists and reports
      // invalid input, the dialog stays open and option is unchanged.
      okButton.addActionListener(e -> {
        SwingUtilities.invokeLater(() -> {
          if (validator == null || validator.isValidated()) {
            option = DlgOption.OK;
            dialog.setVisible(false);
            dialog.dispose();
          }
        });
      });
      rightButtons.add(okButton);

      JButton cancelButton = new JTranslatedButton("cancel");
      // Cancel closes at once without validation.
      cancelButton.addActionListener(e -> {
        option = DlgOption.CANCEL;
        dialog.setVisible(false);
        dialog.dispose();
      });
      rightButtons.add(cancelButton);

      JButton helpButton = new JTranslatedButton("help");
      helpButton.addActionListener(e -> V6.callCHMHelp());

      rightButtons.add(helpButton);

      add(rightButtons, BorderLayout.EAST);
    }
  }

  public DlgOption getOption() {
    return option;
  }

  @Override
  public JButton cancelButton() {
    return null;
  }

  /**
   * OK is reported as the button to use.
   */
  @Override
  public JButton useButton() {
    return okButton;
  }
}
