/*
 * Base for modal dialogs that show a data item of type T and either just display it or let the
 * user pick it. The title is translated from a key and refreshed when the locale changes. A window
 * handler hides the dialog on closing and calls V6.doBlock with true when the dialog opens and
 * false when it hides or closes. Subclasses supply the use and cancel buttons: setCloseHandler
 * wires both to the same closing path, and setSelectionMode shows or hides the use button.
 */
package de.syvalio.db.util;

import de.syvalio.db.IData;
import de.syvalio.db.V6;
import de.syvalio.db.listeners.ResultListener;
import de.syvalio.gui.translation.Translator;
import de.syvalio.gui.util.GuiUtil;

import java.awt.HeadlessException;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JDialog;

public abstract class WUFIBaseFrame<T extends IData> extends JDialog {

    public static final String TRANSLATION_KEY_CANCEL = "cancel";
    public static final String TRANSLATION_KEY_CLOSE = "close";

    private static final long serialVersionUID = -1524228887807627868L;

    private final Window owner;
    private final String translationKey;
    /**
     * Handler installed at construction; setDefaultCloseHandler reinstalls it after another
     * handler has replaced it.
     */
    private final WUFIBaseFrame<T>.CloseHandler defaultCloseHandler = new CloseHandler();

    protected boolean select;

    public WUFIBaseFrame(Window owner, int helpID, String translationKey) throws HeadlessException {
        super(owner, DEFAULT_MODALITY_TYPE);

        this.owner = owner;
        this.translationKey = translationKey;

        GuiUtil.setIconImage(this);
        addWindowListener(this.defaultCloseHandler);
        addWindowFocusListener(new HelpHandler(helpID));
        updateTitle();

        Translator.addWeakLocaleListener((oldValue, newValue) -> updateTitle());
    }

    private void updateTitle() {
        setTitle(Translator.translate(this.translationKey));
    }

    public void requestDefaultFocus() {
        useButton().requestFocusInWindow();
    }

    public void setDefaultCloseHandler() {
        setCloseHandler(this.defaultCloseHandler);
    }

    @Override
    public void setVisible(boolean b) {
        // Hiding calls V6.doBlock(false) before the window goes, pairing with the true call made
        // in windowOpened.
        if (!b) {
            V6.doBlock(false);
        }
        super.setVisible(b);
    }

    public void setCloseHandler(CloseHandler handler) {
        // Removes every window listener, the default handler included, so only the given handler
        // reacts; window focus listeners such as the help handler are kept in a separate list and
        // stay.
        for (WindowListener listener : getWindowListeners()) {
            removeWindowListener(listener);
        }
        addWindowListener(handler);

        // Both buttons then trigger the handler's windowClosing as if the window's close box had
        // been pressed.
        setListenerToCloseFrame(e -> handler.windowClosing(new WindowEvent(this, WindowEvent.WINDOW_CLOSING)));
    }

    protected void setListenerToCloseFrame(ActionListener listener) {
        // Replaces all action listeners on both buttons, so a ResultListener added by
        // setSelectionMode is dropped if this runs afterwards; setSelectionMode has to come after
        // setCloseHandler.
        for (ActionListener l : cancelButton().getActionListeners()) {
            cancelButton().removeActionListener(l);
        }
        cancelButton().addActionListener(listener);

        for (ActionListener l : useButton().getActionListeners()) {
            useButton().removeActionListener(l);
        }
        useButton().addActionListener(listener);
    }

    protected abstract JButton useButton();

    protected abstract JButton cancelButton();

    public void setSelectionMode(boolean select, ResultListener<T> listener) {
        this.select = select;

        JButton useButton = useButton();
        JButton cancelButton = cancelButton();

        // Clears the given listener and any other ResultListener first, so repeated calls leave at
        // most one ResultListener on the use button.
        useButton.removeActionListener(listener);
        Arrays.stream(useButton.getActionListeners()).filter(l -> l instanceof ResultListener)
                .forEach(useButton::removeActionListener);
        if (!select) {
            useButton.setVisible(false);
            cancelButton.setText(TRANSLATION_KEY_CLOSE);
        } else {
            useButton.setVisible(true);
            useButton.addActionListener(listener);
            cancelButton.setText(TRANSLATION_KEY_CANCEL);
        }
    }

    public abstract T getData();

    private class CloseHandler extends WindowAdapter {

        @Override
        public void windowClosing(WindowEvent e) {
            setVisible(false);
            // With DISPOSE_ON_CLOSE the owner window is disposed, which in Swing also disposes
            // this owned dialog.
            if (getDefaultCloseOperation() == DISPOSE_ON_CLOSE) {
                owner.dispose();
            }
        }

        @Override
        public void windowClosed(WindowEvent e) {
            if (isDisplayable()) {
                V6.doBlock(false);
            }
            super.windowClosed(e);
        }

        @Override
        public void windowOpened(WindowEvent e) {
            super.windowOpened(e);
            if (isDisplayable()) {
                V6.doBlock(true);
            }
        }

    }

}
