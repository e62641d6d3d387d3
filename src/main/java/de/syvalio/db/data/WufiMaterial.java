/*
 * Pairs one material with the unit system its values are given in, for import from and export to
 * XML. Import unmarshals a string or a file through a StAX reader with DTDs and external entities
 * turned off. It then calls check, which runs the material's own check and converts it with
 * convertUnit to the recorded unit system. Export marshals to formatted text and logs failures
 * instead of throwing.
 */
package de.syvalio.db.data;

import de.syvalio.api.unit.SystemUnits;
import de.syvalio.db.IMaterial;
import de.syvalio.gui.translation.Translator;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;
import javax.xml.namespace.QName;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamReader;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@XmlRootElement(name = "WUFIMaterial")
public class WufiMaterial {

    private static final Logger logger = LoggerFactory.getLogger(WufiMaterial.class);

    /**
     * Starts as the global unit system at construction time; unmarshalling replaces it when the
     * document carries the UnitSystem attribute.
     */
    @XmlAttribute(name = "UnitSystem")
    @XmlJavaTypeAdapter(SystemUnits.IntegerAdapter.class)
    private SystemUnits unitSystem = Translator.unit();
    /**
     * Starts as a new MaterialData, so the field is non-null even when a document has no Material
     * element.
     */
    @XmlElement(name = "Material")
    private IMaterial materialData = new MaterialData();

    public void setUnitSystem(SystemUnits unitSystem) {
        this.unitSystem = unitSystem;
    }

    public void setMaterialData(IMaterial materialData) {
        this.materialData = materialData;
    }

    /**
     * XmlTransient keeps JAXB from mapping the public getter and setter pair as a second property;
     * the annotated field alone binds "Material".
     */
    @XmlTransient
    public IMaterial getMaterialData() {
        return this.materialData;
    }

    /**
     * Runs the material's check, then converts it to unitSystem. Exceptions from either step
     * propagate, and both createInstance variants call this on every loaded material.
     */
    public void check() throws Exception {
        this.materialData.check();
        this.materialData.convertUnit(unitSystem);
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
            JAXBContext jc = JAXBContext.newInstance(WufiMaterial.class);
            Marshaller marshaller = jc.createMarshaller();
            marshaller.setProperty("jaxb.formatted.output", true);
            JAXBElement<WufiMaterial> jaxbElement = new JAXBElement<>(new QName("WUFIMaterial"), WufiMaterial.class, this);
            marshaller.marshal(jaxbElement, writer);
            return true;
        } catch (Exception | Error e) {
            logger.error(e.getMessage(), e);
            return false;
        }
    }

    @NotNull
    public static WufiMaterial createInstance(String xmlData) throws Exception {
        Unmarshaller unmarshaller = getUnmarshaller();
        StringReader sr = new StringReader(xmlData);
        XMLStreamReader reader = createInputFactory().createXMLStreamReader(sr);
        final WufiMaterial material = (WufiMaterial) unmarshaller.unmarshal(reader);
        material.check();
        return material;
    }

    @NotNull
    public static WufiMaterial createInstance(File file) throws Exception {
        final WufiMaterial material;
        try (InputStream in = new FileInputStream(file)) {
            XMLStreamReader reader = createInputFactory().createXMLStreamReader(in);
            material = (WufiMaterial) getUnmarshaller().unmarshal(reader);
        }
        material.check();
        return material;
    }

    /**
     * A new JAXBContext is built for every unmarshaller.
     */
    private static Unmarshaller getUnmarshaller() throws JAXBException {
        JAXBContext jc = JAXBContext.newInstance(WufiMaterial.class);
        return jc.createUnmarshaller();
    }

    // Parser without DTD and external entity support
    private static XMLInputFactory createInputFactory() {
        // A fresh factory is made for each parse, so these settings apply only to the readers it
        // creates.
        XMLInputFactory factory = XMLInputFactory.newInstance();
        factory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
        factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
        return factory;
    }

}
