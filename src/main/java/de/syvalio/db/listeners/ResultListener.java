/*
 * Base action listener that handles each event in four steps: it fetches the current frame from a
 * supplier, has the subclass turn the frame's data into text, hides the frame, and passes any
 * non-null text on as result data.
 */
package de.syvalio.db.listeners;

import de.syvalio.db.IData;
import de.syvalio.db.V6;
import de.syvalio.db.util.WUFIBaseFrame;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.function.Supplier;

import org.jetbrains.annotations.Nullable;

public abstract class ResultListener<T extends IData> implements ActionListener {

    private final Supplier<WUFIBaseFrame<T>> baseFrameSupplier;

    ResultListener(Supplier<WUFIBaseFrame<T>> baseFrameSupplier) {
        this.baseFrameSupplier = baseFrameSupplier;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        // The frame is fetched on every event rather than stored, so each action acts on whatever
        // frame the supplier returns at that moment.
        WUFIBaseFrame<T> baseFrame = baseFrameSupplier.get();
        String resultData = export(baseFrame.getData());
        baseFrame.setVisible(false);
        // A null export still hides the frame but skips the result update.
        if (resultData != null) {
            V6.setResultData(resultData);
        }
    }

    @Nullable
    protected abstract String export(T data);

}
