package de.syvalio.ext.cb;

/**
 * Callback of the replacement of the native database library {@link de.syvalio.ext.MDB}:
 * a binary object: a manufacturer logo or a material image.
 */
@FunctionalInterface
public interface OnBlob {
    /**
     * @param id   id of the manufacturer or the image
     * @param name name of the object, or the path of the file it was written to
     * @param data the bytes
     */
    void onBlob(int id, String name, byte[] data);
}
