/*
 * Holds an editable construction, made of a name, an info text and an observable list of layers,
 * as JavaFX properties behind IConstruction. Layers can be copied from another construction or
 * built from a sequence of materials. When built from materials, each position may start from a
 * stored layer system before the material's id, name, colour and thickness are applied. Incoming
 * layers are always copied into new Layer objects, so this object owns its list. setDbId keeps the
 * database id and the integer id property in step, and the nested Adapter lets JAXB bind the
 * interface to this class.
 */
package de.syvalio.db.data;

import de.syvalio.db.IConstruction;
import de.syvalio.db.ILayer;
import de.syvalio.db.IMaterial;
import de.syvalio.db.global.DbId;
import de.syvalio.gui.validator.ValidationListener;

import java.time.Instant;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import javax.xml.bind.annotation.adapters.XmlAdapter;

public class ConstructionData implements IConstruction {

    /**
     * Id used until a DbId is set; also the starting value of the id property.
     */
    public static final int DEFAULT_ID = 0;
    private final IntegerProperty id = new SimpleIntegerProperty(DEFAULT_ID);
    private DbId dbId;
    /**
     * Name and info text start as a single space, so a fresh object already has a non-empty name
     * and, with no layers, passes isValidated.
     */
    private final StringProperty name = new SimpleStringProperty(" ");
    private final StringProperty infoText = new SimpleStringProperty(" ");
    private final ObservableList<ILayer> layer;
    /**
     * Read only by equals and hashCode; set through setEditable.
     */
    private boolean isEditable;
    private final ObjectProperty<Instant> insertionDate = new SimpleObjectProperty<>(Instant.EPOCH);
    private final ObjectProperty<Instant> dateOfChange = new SimpleObjectProperty<>(Instant.EPOCH);

    public ConstructionData() {
        layer = FXCollections.observableArrayList();
    }

    public ConstructionData(IConstruction data) {
        // this() must run first so the layer list exists before setConstruction fills it.
        this();
        setConstruction(data);
    }


    /**
     * Builds one layer per material in iteration order. layerSystems is keyed by 1-based position,
     * so the second material looks up key 2; if an entry is present, its layer is built from that
     * construction before the material's id, name, colour and thickness overwrite those fields.
     * Positions with no entry get a default Layer.
     */
    public ConstructionData(String name, Iterable<IMaterial> materials, HashMap<Integer, IConstruction> layerSystems) {
        this();
        setName(name);
        int pos = 1;
        for (IMaterial material : materials) {
            ILayer layer = layerSystems.get(pos) == null ? new Layer() : new Layer(layerSystems.get(pos));
            layer.setMatDbId(material.getDbId());
            layer.setMatName(material.getName());
            layer.setColor(material.getColor());
            layer.setThickness(material.getThickness());
            this.layer.add(layer);
            pos++;
        }
    }

    @Override
    public final void setConstruction(IConstruction data) {
        // A null source DbId keeps the current one, so copying a construction without a database
        // id does not clear this object's id; dates and the editable flag are not copied.
        if (data.getDbId() != null) {
            setDbId(data.getDbId());
        }
        setName(data.getName());
        setInfoText(data.getInfoText());
        setLayer(data.getLayer());
    }

    @Override
    public String getName() {
        return name.get();
    }

    @Override
    public final void setName(String name) {
        this.name.set(name);
    }

    @Override
    public StringProperty nameProperty() {
        return name;
    }

    @Override
    public String getInfoText() {
        return infoText.get();
    }

    @Override
    public void setInfoText(String infoText) {
        this.infoText.set(infoText);
    }

    @Override
    public StringProperty infoTextProperty() {
        return infoText;
    }

    @Override
    public int getId() {
        return id.get();
    }

    @Override
    public DbId getDbId() {
        return dbId;
    }

    @Override
    public void setDbId(DbId dbId) {
        this.dbId = dbId;
        // Keeps the integer id property in step with the DbId; dbId must not be null here.
        id.set(dbId.id());
    }

    @Override
    public void setId(int id) {
        // Wraps a plain id in a DbId with no first component, so getDbId and getId stay
        // consistent.
        setDbId(new DbId(null, id));
    }

    @Override
    public List<ILayer> getLayer() {
        // Returns the live observable list, so edits made through it reach any JavaFX listeners
        // registered on it.
        return layer;
    }

    @Override
    public void setLayer(List<ILayer> layer) {
        // Skipping equal lists also covers being passed this object's own list, which would
        // otherwise be cleared before it is read.
        if (!Objects.equals(this.layer, layer)) {
            this.layer.clear();
            for (ILayer iLayer : layer) {
                // Each layer is copied, so later edits to the source layers do not reach this
                // construction.
                this.layer.add(new Layer(iLayer));
            }
        }
    }

    @Override
    public Instant getInsertionDate() {
        return insertionDate.get();
    }

    @Override
    public void setInsertionDate(Instant insertionDate) {
        this.insertionDate.set(insertionDate);
    }

    @Override
    public ObjectProperty<Instant> insertionDateProperty() {
        return insertionDate;
    }

    @Override
    public Instant getDateOfChange() {
        return dateOfChange.get();
    }

    @Override
    public void setDateOfChange(Instant dateOfChange) {
        this.dateOfChange.set(dateOfChange);
    }

    @Override
    public ObjectProperty<Instant> dateOfChangeProperty() {
        return dateOfChange;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ConstructionData)) return false;
        ConstructionData that = (ConstructionData) o;
        // Compares id, editable flag, DbId, name, info text and layers; the two dates play no
        // part.
        return id.get() == that.id.get() &&
                isEditable == that.isEditable &&
                Objects.equals(dbId, that.dbId) &&
                Objects.equals(getName(), that.getName()) &&
                Objects.equals(getInfoText(), that.getInfoText()) &&
                Objects.equals(layer, that.layer);
    }

    @Override
    public int hashCode() {
        // Uses only fields that equals also compares, so equal objects get equal hashes.
        return Objects.hash(getId(), getDbId(), getInfoText(), getLayer(), isEditable);
    }

    @Override
    public boolean isValidated() {
        // Valid only when every layer validates and the name is non-null and non-empty; an empty
        // layer list passes the loop.
        for (ILayer l : layer)
            if (!l.isValidated()) return false;
        return name.get() != null && !name.get().isEmpty();
    }

    @Override
    public void addValidationListener(ValidationListener listener) {

    }

    @Override
    public void removeValidationListener(ValidationListener listener) {

    }

    /**
     * Lets JAXB map the IConstruction interface to this concrete class; marshalling any other
     * implementation throws ClassCastException.
     */
    public static class Adapter extends XmlAdapter<ConstructionData, IConstruction> {

        @Override
        public IConstruction unmarshal(ConstructionData v) throws Exception {
            return v;
        }

        @Override
        public ConstructionData marshal(IConstruction v) throws Exception {
            return (ConstructionData) v;
        }
    }

    public void setEditable(boolean editable) {
        isEditable = editable;
    }
}
