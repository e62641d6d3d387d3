/*
 * Turns the material shown in a frame into export text when an action fires. Unlike the
 * construction listener, it needs no database connection to do so.
 */
package de.syvalio.db.listeners;

import de.syvalio.db.IMaterial;
import de.syvalio.db.data.WufiMaterial;
import de.syvalio.db.util.WUFIBaseFrame;

import java.util.function.Supplier;

import org.jetbrains.annotations.Nullable;

public class MaterialListener extends ResultListener<IMaterial> {

    public MaterialListener(Supplier<WUFIBaseFrame<IMaterial>> baseFrameSupplier) {
        super(baseFrameSupplier);
    }

    @Override
    @Nullable
    protected String export(IMaterial data) {
        // The export object starts empty and receives the material through the setter before
        // export runs.
        WufiMaterial wufiMaterial = new WufiMaterial();
        wufiMaterial.setMaterialData(data);
        return wufiMaterial.export();
    }
}
