/*
 * Builds an XML export of a construction. The export holds its name, its info text, the current
 * unit system, and one material per layer, each looked up in the database and given that layer's
 * thickness. export marshals the object with JAXB, either to a formatted string or to a given
 * writer. Failures are logged rather than thrown.
 */
package de.syvalio.db.data;

import de.syvalio.api.unit.SystemUnits;
import de.syvalio.db.IConstruction;
import de.syvalio.db.ILayer;
import de.syvalio.db.IMaterial;
import de.syvalio.db.global.DBConnection;
import de.syvalio.db.global.DbId;
import de.syvalio.gui.translation.Translator;
import de.syvalio.gui.translation.format.DecimalScientificFormat;

import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.Marshaller;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;
import javax.xml.namespace.QName;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@XmlRootElement(name = "WUFIConstruction")
public class WufiConstruction {
    private static final Logger LOG = LoggerFactory.getLogger(WufiConstruction.class);
    /**
     * Formatter shared by all layer thickness values written in the constructor.
     */
    private final DecimalScientificFormat dsf = new DecimalScientificFormat();
    @XmlAttribute(name = "unitSystem")
    @XmlJavaTypeAdapter(SystemUnits.IntegerAdapter.class)
    private SystemUnits unitSystem;
    @XmlElement(name = "Name")
    private String name;
    @XmlElement(name = "Info")
    private String info;
    @XmlElementWrapper(name = "Materials")
    @XmlElement(name = "Material")
    List<IMaterial> materialDatas = new ArrayList<>();

    /**
     * Layers are visited in order, so the Materials list follows the layer order. Thickness is
     * read in the current unit system, matching the unitSystem recorded just before.
     */
    public WufiConstruction(IConstruction data, DBConnection dbConnection) {
        this();
        this.unitSystem = Translator.unit();
        this.name = data.getName();
        this.info = data.getInfoText();
        for (ILayer layer : data.getLayer()) {
            DbId matDbId = layer.getMatDbId();
            final IMaterial material = dbConnection.getMaterial(matDbId.datasource(), matDbId.id());
            material.setThickness(layer.getThickness().getValue(Translator.unit(), dsf));
            this.materialDatas.add(material);
        }
    }

    /**
     * JAXB needs a no-argument constructor to create instances; the public constructor also calls
     * it first.
     */
    private WufiConstruction() {
    }

    /**
     * Returns null when marshalling fails, otherwise the formatted XML text.
     */
    @Nullable
    public String export() {
        final StringWriter sw = new StringWriter();
        if (export(sw)) {
            return sw.toString();
        }
        return null;
    }

    public boolean export(Writer writer) {
        try {
            // A new JAXBContext is built on every call. The JAXBElement sets the root element name
            // explicitly.
            JAXBContext jc = JAXBContext.newInstance(WufiConstruction.class);
            Marshaller marshaller = jc.createMarshaller();
            marshaller.setProperty("jaxb.formatted.output", true);
            JAXBElement<WufiConstruction> jaxbElement = new JAXBElement<>(new QName("WUFIConstruction"), WufiConstruction.class, this);
            marshaller.marshal(jaxbElement, writer);
            return true;
        } catch (Exception | Error e) {
            LOG.error(e.getMessage(), e);
            return false;
        }
    }

}
