/*
 * Generic JAXB adapter that passes an IConstruction through unchanged both ways, casting it to the
 * chosen subtype only when marshalling.
 */
package de.syvalio.db.data;

import de.syvalio.db.IConstruction;

import javax.xml.bind.annotation.adapters.XmlAdapter;

public class ConstructionAdapter<E extends IConstruction> extends XmlAdapter<E, IConstruction> {

    @Override
    public IConstruction unmarshal(E v) throws Exception {
        return v;
    }

    @Override
    public E marshal(IConstruction v) throws Exception {
        //noinspection unchecked
        return (E) v;
    }
}
