/*
 * Holds one layer of a construction: a material reference (id and name), a thickness, a display
 * color, an optional owning construction and a validity flag. Both thickness setters end in the
 * String setter, which creates or updates the Dimension in the translator's current unit,
 * recomputes validity as thickness greater than zero and notifies listeners only when that flag
 * flips. Most constructors draw a fresh internal id from a shared counter; the package-private one
 * reuses a given id so a transferred layer can keep its identity.
 */
package de.syvalio.db.data;

import de.syvalio.db.IConstruction;
import de.syvalio.db.ILayer;
import de.syvalio.db.global.DbId;
import de.syvalio.gui.translation.Translator;
import de.syvalio.gui.validator.ValidationListener;
import de.syvalio.gui.validator.ValidationListenerHandler;
import de.syvalio.unit.Dimension;

import java.awt.Color;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicInteger;

import org.jetbrains.annotations.Nullable;

public class Layer implements ILayer {

	/**
	 * Shared by all instances; getAndIncrement hands out distinct ids starting at 0 even when
	 * layers are built concurrently.
	 */
	private final static AtomicInteger ID_GENERATOR = new AtomicInteger();
	private DbId matDbId;
	private String matName;
	private Dimension dimThickness;
	private Color color;
	@Nullable
	private IConstruction construction;
	private final ValidationListenerHandler handler = new ValidationListenerHandler();
	private boolean isValid;
	/**
	 * Keeps up to ten decimals and drops trailing zeros, so a thickness turned into text loses
	 * little precision, e.g. 2.0 formats as "2" and 0.25 as "0.25".
	 */
	private NumberFormat nf = new DecimalFormat("0.##########");

	private final int internalId;

	/**
	 * Takes the id as given and leaves the counter untouched; LayerTransferData.create uses it to
	 * rebuild a layer with its stored id.
	 */
	Layer(int internalId) {
		this.internalId = internalId;
	}

	public Layer() {
		internalId = ID_GENERATOR.getAndIncrement();
	}

	public Layer(@Nullable IConstruction construction) {
		this();
		this.construction = construction;
	}

	/**
	 * The copy gets a new internal id and its validity flag is copied directly, so no validation
	 * event fires.
	 */
	public Layer(ILayer copy) {
		this();
		matDbId = copy.getMatDbId();
		matName = copy.getMatName();
		color = copy.getColor();
		construction = copy.getConstruction().orElse(null);
		isValid = copy.isValidated();
		// The thickness is written out as text in the current unit and parsed into a new
		// Dimension, so the copy never shares the source's Dimension object.
		dimThickness = copy.getThickness() == null ? null : new Dimension(copy.getThickness().getValue(Translator.unit(), nf), Translator.unit());
	}

	@Override
	public DbId getMatDbId() {
		return matDbId;
	}

	@Override
	public void setMatDbId(DbId matDbId) {
		this.matDbId = matDbId;
	}

	@Override
	public String getMatName() {
		return matName;
	}

	@Override
	public void setMatName(String name) {
		this.matName = name;
	}

	@Override
	public Dimension getThickness() {
		return dimThickness;
	}

	@Override
	public void setThickness(String value) {
		if (dimThickness == null) {
			dimThickness = new Dimension(value, Translator.unit());
		} else {
			dimThickness.setValue(value, Translator.unit());
		}
		// A value of "0" leaves the layer invalid and "0.2" makes it valid; because isValid starts
		// false, a first positive thickness fires true while a first zero fires nothing.
		boolean isValid = dimThickness.getValue(Translator.unit()).doubleValue() > 0;
		if (isValid != this.isValid) {
			this.isValid = isValid;
			handler.fireValidationChanged(isValid);
		}
	}

	@Override
	public void setThickness(Dimension thickness) {
		// A null thickness is ignored; otherwise the value goes through the String setter so
		// validation and events behave the same on both paths.
		if (thickness != null) setThickness(thickness.getValue(Translator.unit(), nf));
	}

	@Override
	public Color getColor() {
		return this.color;
	}

	@Override
	public void setColor(Color color) {
		this.color = color;
	}

	@Override
	public Optional<IConstruction> getConstruction() {
		return Optional.ofNullable(construction);
	}

	@Override
	public int getInternalId() {
		return internalId;
	}

	@Override
	public boolean isValidated() {
		return isValid;
	}

	@Override
	public void addValidationListener(ValidationListener listener) {
		handler.addValidationListener(listener);
	}

	@Override
	public void removeValidationListener(ValidationListener listener) {
		handler.removeValidationListener(listener);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof Layer)) return false;
		Layer layer = (Layer) o;
		// Equality includes the internal id but not the validity flag, so two copies of one layer
		// with different ids are unequal.
		return internalId == layer.internalId && Objects.equals(matDbId, layer.matDbId) && Objects.equals(matName, layer.matName) && Objects.equals(color, layer.getColor()) && Objects.equals(construction, layer.construction) && Objects.equals(dimThickness, layer.dimThickness);
	}

	@Override
	public int hashCode() {
		// The internal id is left out of the hash; that is allowed because every field hashed here
		// is also compared in equals.
		return Objects.hash(matDbId, matName, dimThickness, color, construction);
	}

}
