/*
 * Holds one building material's data as JavaFX properties a UI can bind to: name, texts, flags,
 * dates, colour, thickness, a default set of thirteen scalars, layer widths and seven hygrothermal
 * functions. JAXB annotations and nested adapters map it to and from XML. The constructor builds
 * the full default set, and each scalar or function accessor then finds its item by id in the
 * shared container, throwing if the id is absent. setMaterial copies another IMaterial's values
 * into these existing containers. check fills in missing function factories before validating
 * every part, and convertUnit pushes a unit change into every function, the widths, the thickness
 * and every scalar.
 */
package de.syvalio.db.data;

import de.syvalio.api.unit.SystemUnits;
import de.syvalio.api.unit.interfaces.UnitValue;
import de.syvalio.core.Core;
import de.syvalio.db.IMaterial;
import de.syvalio.db.global.ApproxHygroFunctions;
import de.syvalio.db.global.DbId;
import de.syvalio.db.global.HygrothermalFunction;
import de.syvalio.gui.translation.Translator;
import de.syvalio.gui.validator.ValidationListener;
import de.syvalio.unit.Conductivity;
import de.syvalio.unit.Density;
import de.syvalio.unit.Dimension;
import de.syvalio.unit.Drying;
import de.syvalio.unit.Heat;
import de.syvalio.unit.Humidity;
import de.syvalio.unit.LiquidTransportCoefficient;
import de.syvalio.unit.Permeability;
import de.syvalio.unit.Porosity;
import de.syvalio.unit.SpecificEnthalpy;
import de.syvalio.unit.Temperature;
import de.syvalio.unit.Water;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import org.jetbrains.annotations.NotNull;

/**
 * With access type NONE only annotated members are mapped. propOrder lists the fourteen element
 * properties by property name and fixes their output order, so a new element property must be
 * added here too. The version field and the id getter are attributes and are not listed.
 */
@XmlAccessorType(XmlAccessType.NONE)
@XmlType(propOrder = {"name", "infoText", "thicknessInternal", "color", "func6ReadOnlyIndex", "isProduct", "manufacturerNr", "productInfo", "insertionDate", "dateOfChange", "isLocked", "widths", "scalars", "functions"})
public class MaterialData implements IMaterial, Serializable
{
	private static final long serialVersionUID = 6626297552694727747L;

	// Mirrors the id inside dbId and is updated only by setDbId; getId reads dbId, so a value
	// written straight into this property is not returned by getId.
	private final IntegerProperty id = new SimpleIntegerProperty(DEFAULT_ID);
	// Stays null until setDbId runs; getId then answers DEFAULT_ID.
	private DbId dbId;
	@XmlAttribute
	private String version = "2";
	private final StringProperty name = new SimpleStringProperty(" ");
	private final StringProperty infoText = new SimpleStringProperty(" ");
	private final StringProperty productInfo = new SimpleStringProperty(" ");
	private final BooleanProperty isLocked = new SimpleBooleanProperty(true);
	// Default grey 192,192,192, the same value ColorAdapter falls back to for unreadable text.
	private final ObjectProperty<Color> color = new SimpleObjectProperty<>(new Color(192, 192, 192));
	private final Scalars scalars;
	// Kept outside the scalars container, so locateScalar never finds it; XML reaches it through
	// getThicknessInternal and ThicknessAdapter.
	private Scalar<Dimension> thickness = new Scalar<>(UnitFactory.dimensionFactory);
	// Has no default and may stay null; setMaterial copies the source's value as it is.
	private Boolean isProduct;
	// Both dates start at Instant.EPOCH until a setter or setMaterial replaces them.
	private final ObjectProperty<Instant> insertionDate = new SimpleObjectProperty<>(Instant.EPOCH);
	private final ObjectProperty<Instant> dateOfChange = new SimpleObjectProperty<>(Instant.EPOCH);
	// Final and filled with seven functions by the constructor; lookups go by HygrothermalFunction
	// id, and setFunctions assigns into these entries rather than replacing the list.
	private final List<Function<? extends UnitValue, ? extends UnitValue>> functions = new ArrayList<>();
	private int func6ReadOnlyIndex = 1;
	private int manufacturerNr;
	// Unlike scalars, this reference can be swapped wholesale by setWidths.
	private LayerWidths widths;
	public static final int DEFAULT_ID = 0;

	public MaterialData()
	{
		// Must run before anything calls locateScalar, because every scalar getter and setter
		// searches this container.
		scalars = new Scalars(initScalars());
		widths = new LayerWidths();
		// Lookup is by id, so the order of these seven only shows in the XML Functions element and
		// in equals, whose list comparison is order-sensitive.
		functions.add(Functions.createFunction1());
		functions.add(Functions.createFunction2());
		functions.add(Functions.createFunction3());
		functions.add(Functions.createFunction4());
		functions.add(Functions.createFunction5());
		functions.add(Functions.createFunction6());
		functions.add(Functions.createFunction7());
	}

	/**
	 * Creates a material whose defaults are set up in the given unit; the previously selected unit is restored afterwards.
	 *
	 * @param unit The unit the created data object is in.
	 */
	static MaterialData of(SystemUnits unit)
	{
		SystemUnits currentUnit = Translator.unit();
		// The unit is switched only when it differs, and the restore uses the same test, so the
		// global unit ends as it began.
		if (currentUnit != unit) Translator.unit(unit);
		MaterialData data = new MaterialData();
		if (currentUnit != unit) Translator.unit(currentUnit);
		return data;
	}

	@Override
	public void check() throws Exception
	{
		// Each of the seven functions lacking a factory gets its item factory here; the two liquid
		// transport functions share one factory type.
		if (getMoistureStorageFunction().factory == null) getMoistureStorageFunction().setFactory(ItemFactory.moistureStorageFunctionItemFactory);
		if (getLiquidTransportSuction().factory == null) getLiquidTransportSuction().setFactory(ItemFactory.liquidTransportFunctionItemFactory);
		if (getLiquidTransportRedistribution().factory == null) getLiquidTransportRedistribution().setFactory(ItemFactory.liquidTransportFunctionItemFactory);
		if (getHeatConductivityMoistureDependent().factory == null) getHeatConductivityMoistureDependent().setFactory(ItemFactory.heatConductivityMoistureFactory);
		if (getDiffusionResistanceMoistureDependent().factory == null) getDiffusionResistanceMoistureDependent().setFactory(ItemFactory.diffusionResistanceMoistureFactory);
		if (getHeatConductivityTemperatureDependent().factory == null) getHeatConductivityTemperatureDependent().setFactory(ItemFactory.heatConductivityTemperatureFactory);
		if (getEnthalpyTemperatureDependent().factory == null) getEnthalpyTemperatureDependent().setFactory(ItemFactory.enthalpyTemperatureFactory);

		// Factories are filled in above first, so each function's check runs with a factory
		// present. Checks go functions, scalars, thickness, widths, and the first exception stops
		// the rest.
		for (Function<? extends UnitValue, ? extends UnitValue> function : functions)
			function.check();
		for (Scalar<? extends UnitValue> scalar : scalars.getScalars())
			scalar.check();
		this.thickness.check();
		this.widths.check();
	}

	@Override
	public void convertUnit(@NotNull SystemUnits unit)
	{
		// Order is functions, widths, thickness, then scalars; nothing is returned, and every part
		// is converted in place.
		for (Function<? extends UnitValue, ? extends UnitValue> function : functions)
			function.convertUnit(unit);
		this.widths.convertUnit(unit);
		this.thickness.convertUnit(unit);
		for (Scalar<? extends UnitValue> scalar : scalars.getScalars())
			scalar.convertUnit(unit);
	}

	public MaterialData(IMaterial data)
	{
		// setMaterial copies into the scalars, widths and seven functions that the no-arg
		// constructor builds, so this call must come first.
		this();
		this.setMaterial(data);
	}

	@Override
	public void setMaterial(IMaterial data)
	{
		// A missing source id becomes DbId(null, DEFAULT_ID), because setDbId reads the id from
		// its argument at once.
		if (data.getDbId() != null) this.setDbId(data.getDbId());
		else this.setDbId(new DbId(null, DEFAULT_ID));
		this.setName(data.getName());
		this.setIsLocked(data.getIsLocked());
		this.setInfoText(data.getInfoText());
		this.isProduct = data.getIsProduct();
		this.setManufacturerAndProductInfo(data.getManufacturerNr(), data.getProductInfo());
		this.setInsertionDate(data.getInsertionDate());
		this.setDateOfChange(data.getDateOfChange());
		this.setColor(data.getColor());
		this.setThickness(data.getThickness());
		// Each source scalar and width is passed through its constructor into a new list, and that
		// list's contents replace the current ones.
		this.scalars.setScalars(data.getScalars().getScalars().stream().map(Scalar::new).collect(Collectors.toList()));
		this.widths.setWidths(data.getWidths().getWidths().stream().map(LayerWidth::new).collect(Collectors.toList()));
		// The source's porosity goes to the four functions whose input or output is a water
		// content. The three keyed on relative humidity or temperature without a water-content
		// output are assigned without it.
		Porosity porosity = data.getPorosity().getUnitValue();
		this.getMoistureStorageFunction().assign(data.getMoistureStorageFunction(), porosity);
		this.getLiquidTransportSuction().assign(data.getLiquidTransportSuction(), porosity);
		this.getLiquidTransportRedistribution().assign(data.getLiquidTransportRedistribution(), porosity);
		this.getHeatConductivityMoistureDependent().assign(data.getHeatConductivityMoistureDependent(), porosity);
		this.getDiffusionResistanceMoistureDependent().assign(data.getDiffusionResistanceMoistureDependent());
		this.getHeatConductivityTemperatureDependent().assign(data.getHeatConductivityTemperatureDependent());
		this.getEnthalpyTemperatureDependent().assign(data.getEnthalpyTemperatureDependent());
	}

	private List<Scalar<? extends UnitValue>> initScalars()
	{
		// Thirteen scalars, matching the initial capacity. Accessors find them by the
		// ScalarFactory id constants, not by position, so order only affects XML output and
		// equals.
		List<Scalar<? extends UnitValue>> scalarList = new ArrayList<>(13);
		Scalar<Density> density = ScalarFactory.createDensity();
		scalarList.add(density);
		Scalar<Porosity> porosity = ScalarFactory.createPorosity();
		scalarList.add(porosity);
		Scalar<Heat.Capacity> heatCapacity = ScalarFactory.createHeatCapacity();
		scalarList.add(heatCapacity);
		// The conductivity and water-content factory methods take an id and a label, so one unit
		// type serves several scalars (two conductivities, three water contents) told apart by id.
		// Labels are translated once here in the current language.
		Scalar<Conductivity> heatConductivity = ScalarFactory.createConductivity(ScalarFactory.CONDUCTIVITY, Translator.translate("heatConductivity"));
		scalarList.add(heatConductivity);
		Scalar<Permeability> diffusionResistance = ScalarFactory.createPermeability();
		scalarList.add(diffusionResistance);
		Scalar<Water.Content> referenceWaterContent = ScalarFactory.createWaterContent(ScalarFactory.REFERENCE_WATER_CONTENT, Translator.translate("refWaterContent"));
		scalarList.add(referenceWaterContent);
		Scalar<Water.Content> freeWaterSaturation = ScalarFactory.createWaterContent(ScalarFactory.FREE_WATER_SATURATION, Translator.translate("freeWaterSaturation"));
		scalarList.add(freeWaterSaturation);
		Scalar<Water.AbsorptionCoefficient> waterAbsorptionCoefficient = ScalarFactory.createAbsorptionCoefficient();
		scalarList.add(waterAbsorptionCoefficient);
		Scalar<Drying.Factor> dryingFactor = ScalarFactory.createDryingFactor();
		// The drying factor is the only scalar given a value in this method.
		dryingFactor.setValue("10");
		scalarList.add(dryingFactor);
		Scalar<Conductivity.Supplement> thermalConductivitySupplementMoisture = ScalarFactory.createConductivitySupplementMoisture();
		scalarList.add(thermalConductivitySupplementMoisture);
		Scalar<Water.Content> typicalWaterContent = ScalarFactory.createWaterContent(ScalarFactory.TYPICAL_WATER_CONTENT, Translator.translate("builtInMois"));
		scalarList.add(typicalWaterContent);
		Scalar<Conductivity.Supplement.Thermal> thermalConductivitySupplementTemperature = ScalarFactory.createConductivitySupplementTemperature();
		scalarList.add(thermalConductivitySupplementTemperature);
		Scalar<Conductivity> thermalConductivityDesignValue = ScalarFactory.createConductivity(ScalarFactory.THERMAL_CONDUCTIVITY_DESIGN_VALUE, Translator.translate("designValue"));
		scalarList.add(thermalConductivityDesignValue);
		return scalarList;
	}

	@Override
	public void setThermalConductivityDesignValue(String value)
	{
		// Each string setter below finds its scalar by id and hands the text to setValue; an id
		// missing from the container makes locateScalar throw a RuntimeException.
		locateScalar(ScalarFactory.THERMAL_CONDUCTIVITY_DESIGN_VALUE).setValue(value);
	}

	@Override
	public void setTypicalWaterContent(String value)
	{
		locateScalar(ScalarFactory.TYPICAL_WATER_CONTENT).setValue(value);
	}

	@Override
	public void setThermalConductivitySupplementTemperature(String value)
	{
		locateScalar(ScalarFactory.CONDUCTIVITY_SUPPLEMENT_TEMPERATURE).setValue(value);
	}

	@Override
	public void setThermalConductivitySupplementMoisture(String value)
	{
		locateScalar(ScalarFactory.CONDUCTIVITY_SUPPLEMENT_MOISTURE).setValue(value);
	}

	@Override
	public void setWaterAbsorptionCoefficient(String value)
	{
		locateScalar(ScalarFactory.WATER_ABSORPTION_COEFFICIENT).setValue(value);
	}

	@Override
	public void setFreeWaterSaturation(String value)
	{
		locateScalar(ScalarFactory.FREE_WATER_SATURATION).setValue(value);
	}

	@Override
	public void setReferenceWaterContent(String value)
	{
		locateScalar(ScalarFactory.REFERENCE_WATER_CONTENT).setValue(value);
	}

	@Override
	public void setDiffusionResistance(String value)
	{
		// The diffusion resistance text is stored in the scalar registered under the PERMEABILITY
		// id.
		locateScalar(ScalarFactory.PERMEABILITY).setValue(value);
	}

	@Override
	public void setHeatConductivity(String value)
	{
		locateScalar(ScalarFactory.CONDUCTIVITY).setValue(value);
	}

	@Override
	public void setHeatCapacity(String value)
	{
		// Heat capacity is stored under the CAPACITY id.
		locateScalar(ScalarFactory.CAPACITY).setValue(value);
	}

	@Override
	public void setPorosity(String value)
	{
		locateScalar(ScalarFactory.POROSITY).setValue(value);
	}

	@Override
	public void setDensity(String value)
	{
		locateScalar(ScalarFactory.DENSITY).setValue(value);
	}

	@Override
	@XmlAttribute(name = "dbID")
	public int getId()
	{
		// Derived from dbId on each call and written as the "dbID" attribute; with no dbId the
		// answer is DEFAULT_ID.
		if (dbId != null) return dbId.id();
		else return DEFAULT_ID;
	}

	@Override
	public DbId getDbId()
	{
		return dbId;
	}

	@Override
	public void setId(int id)
	{
		// Builds a DbId whose first component is null, so any other part of an existing DbId is
		// dropped.
		this.setDbId(new DbId(null, id));
	}

	@Override
	public void setDbId(DbId dbId)
	{
		// dbId must be non-null, since its id is read on the next line to keep the id property in
		// sync.
		this.dbId = dbId;
		this.id.set(dbId.id());
	}

	@Override
	public IntegerProperty idProperty()
	{
		return id;
	}

	@Override
	@XmlElement(name = "Name")
	public String getName()
	{
		return name.get();
	}

	@Override
	public void setName(String name)
	{
		this.name.set(name);
	}

	@Override
	public StringProperty nameProperty()
	{
		return name;
	}

	@Override
	@XmlTransient
	public Scalar<Density> getDensity()
	{
		// The cast is unchecked and relies on the scalar under each id carrying the matching unit
		// type, as initScalars sets up; the same holds for every typed scalar getter below.
		return (Scalar<Density>) locateScalar(ScalarFactory.DENSITY);
	}

	@Override
	public StringProperty densityProperty()
	{
		// Returns the scalar's own text property, so a binding follows that scalar object
		// directly.
		return this.getDensity().textProperty();
	}

	@Override
	@XmlTransient
	public Scalar<Porosity> getPorosity()
	{
		return (Scalar<Porosity>) locateScalar(ScalarFactory.POROSITY);
	}

	@Override
	public StringProperty porosityProperty()
	{
		return this.getPorosity().textProperty();
	}

	@Override
	@XmlTransient
	public Scalar<Heat.Capacity> getHeatCapacity()
	{
		return (Scalar<Heat.Capacity>) locateScalar(ScalarFactory.CAPACITY);
	}

	@Override
	public StringProperty heatCapacityProperty()
	{
		return this.getHeatCapacity().textProperty();
	}

	@Override
	@XmlTransient
	public Scalar<Conductivity> getHeatConductivity()
	{
		return (Scalar<Conductivity>) locateScalar(ScalarFactory.CONDUCTIVITY);
	}

	@Override
	public StringProperty heatConductivityProperty()
	{
		return this.getHeatConductivity().textProperty();
	}

	@Override
	@XmlTransient
	public Scalar<Permeability> getDiffusionResistance()
	{
		return (Scalar<Permeability>) locateScalar(ScalarFactory.PERMEABILITY);
	}

	@Override
	public StringProperty diffusionResistanceProperty()
	{
		return this.getDiffusionResistance().textProperty();
	}

	@Override
	public Scalar<Dimension> getThicknessValue()
	{
		// Returns the Scalar itself, while getThickness returns only its text.
		return thickness;
	}

	@Override
	public String getThickness()
	{
		return thickness.getValue();
	}

	@Override
	public void setThickness(String value)
	{
		this.thickness.setValue(value);
	}

	@Override
	public StringProperty thicknessProperty()
	{
		return thickness.textProperty();
	}

	// XML reads and writes thickness through this private pair. The reading side calls
	// setVal(value, null), whereas the public setThickness calls setValue.
	@XmlElement(name = "Thickness")
	@XmlJavaTypeAdapter(ThicknessAdapter.class)
	private String getThicknessInternal()
	{
		return this.thickness.getValue();
	}

	private void setThicknessInternal(String value)
	{
		this.thickness.setVal(value, null);
	}

	@Override
	@XmlElement(name = "Info")
	public String getInfoText()
	{
		return infoText.get();
	}

	@Override
	public void setInfoText(String infoText)
	{
		this.infoText.set(infoText);
	}

	@Override
	public StringProperty infoTextProperty()
	{
		return infoText;
	}

	@Override
	@XmlElement(name = "ManufacturerID")
	public int getManufacturerNr()
	{
		return manufacturerNr;
	}

	@Override
	public void setManufacturerNr(int manufacturerNr)
	{
		this.manufacturerNr = manufacturerNr;
	}

	@Override
	@XmlElement(name = "IsProduct")
	@XmlJavaTypeAdapter(BooleanAdapter.class)
	public Boolean getIsProduct()
	{
		return isProduct;
	}

	@Override
	public void setIsProduct(Boolean isProduct)
	{
		this.isProduct = isProduct;
	}

	@Override
	@XmlElement(name = "ProductWebLink")
	public String getProductInfo()
	{
		return productInfo.get();
	}

	@Override
	public void setProductInfo(String productInfo)
	{
		this.productInfo.set(productInfo);
	}

	// Package-private: writes the number field directly and the product info through its property.
	void setManufacturerAndProductInfo(int manuNr, String productInfo)
	{
		this.manufacturerNr = manuNr;
		this.setProductInfo(productInfo);
	}

	@Override
	public StringProperty productInfoProperty()
	{
		return productInfo;
	}

	@Override
	@XmlElement(name = "DateDB")
	@XmlJavaTypeAdapter(InstantAdapter.class)
	public Instant getInsertionDate()
	{
		return insertionDate.get();
	}

	@Override
	public void setInsertionDate(Instant insertionDate)
	{
		this.insertionDate.set(insertionDate);
	}

	@Override
	public ObjectProperty<Instant> insertionDateProperty()
	{
		return insertionDate;
	}

	@Override
	@XmlElement(name = "UpdateDB")
	@XmlJavaTypeAdapter(InstantAdapter.class)
	public Instant getDateOfChange()
	{
		return dateOfChange.get();
	}

	@Override
	public void setDateOfChange(Instant dateOfChange)
	{
		this.dateOfChange.set(dateOfChange);
	}

	@Override
	public ObjectProperty<Instant> dateOfChangeProperty()
	{
		return dateOfChange;
	}

	@Override
	@XmlElement(name = "IsLocked")
	@XmlJavaTypeAdapter(BooleanAdapter.class)
	public Boolean getIsLocked()
	{
		return isLocked.get();
	}

	@Override
	public void setIsLocked(Boolean isLocked)
	{
		this.isLocked.set(isLocked);
	}

	@Override
	public BooleanProperty lockedProperty()
	{
		return isLocked;
	}

	@Override
	@XmlElement(name = "Scalars")
	public Scalars getScalars()
	{
		return scalars;
	}

	@Override
	public void setScalars(Scalars scalars)
	{
		// Copies the given container's list into this material's own Scalars object, so the final
		// container and anything bound to it stay in place.
		this.scalars.setScalars(scalars.getScalars());
	}

	@Override
	@XmlElement(name = "Widths")
	public LayerWidths getWidths()
	{
		return widths;
	}

	@Override
	public void setWidths(LayerWidths widths)
	{
		// Replaces the reference itself, so code holding the previous LayerWidths no longer sees
		// this material's widths.
		this.widths = widths;
	}

	@XmlElementWrapper(name = "Functions")
	@XmlElement(name = "Function")
	public List<Function<? extends UnitValue, ? extends UnitValue>> getFunctions()
	{
		// Returns the live list; changes to it alter what locateFunction finds.
		return functions;
	}

	public void setFunctions(final List<Function<? extends UnitValue, ? extends UnitValue>> functions)
	{
		// For every HygrothermalFunction constant, the entry with that id in the argument is
		// assigned into this material's entry with the same id; the argument's objects and order
		// are not adopted. A constant missing from either list makes locateFunction throw, leaving
		// the constants already processed assigned.
		for (HygrothermalFunction value : HygrothermalFunction.values())
			this.locateFunction(value).assign(this.locateFunction(value, functions));
	}

	@Override
	public Function<Humidity.Relative, Water.Content> getMoistureStorageFunction()
	{
		// The typed function getters go through the private lookup, whose cast is unchecked, so
		// each id must hold a function of the declared input and output types.
		return (Function<Humidity.Relative, Water.Content>) locateFunction(HygrothermalFunction.MOISTURE_STORAGE);
	}

	@Override
	public Function<Water.Content, LiquidTransportCoefficient> getLiquidTransportSuction()
	{
		return (Function<Water.Content, LiquidTransportCoefficient>) locateFunction(HygrothermalFunction.LIQUID_TRANSPORT_COEFFICIENT_SUCTION);
	}

	@Override
	public Function<Water.Content, LiquidTransportCoefficient> getLiquidTransportRedistribution()
	{
		return (Function<Water.Content, LiquidTransportCoefficient>) locateFunction(HygrothermalFunction.LIQUID_TRANSPORT_COEFFICIENT_REDISTRIBUTION);
	}

	@Override
	public Function<Water.Content, Conductivity> getHeatConductivityMoistureDependent()
	{
		return (Function<Water.Content, Conductivity>) locateFunction(HygrothermalFunction.THERMAL_CONDUCTIVITY_MOISTURE_DEPENDENT);
	}

	@Override
	public Function<Humidity.Relative, Permeability> getDiffusionResistanceMoistureDependent()
	{
		return (Function<Humidity.Relative, Permeability>) locateFunction(HygrothermalFunction.WATER_VAPOUR_DIFFUSION_RESISTANCE_FACTOR);
	}

	@Override
	public Function<Temperature, Conductivity> getHeatConductivityTemperatureDependent()
	{
		return (Function<Temperature, Conductivity>) locateFunction(HygrothermalFunction.THERMAL_CONDUCTIVITY_TEMPERATURE_DEPENDENT);
	}

	@Override
	public Function<Temperature, SpecificEnthalpy> getEnthalpyTemperatureDependent()
	{
		return (Function<Temperature, SpecificEnthalpy>) locateFunction(HygrothermalFunction.ENTHALPY);
	}

	@Override
	@XmlTransient
	public Scalar<Water.Content> getReferenceWaterContent()
	{
		return (Scalar<Water.Content>) locateScalar(ScalarFactory.REFERENCE_WATER_CONTENT);
	}

	@NotNull
	private Function<? extends UnitValue, ? extends UnitValue> locateFunction(HygrothermalFunction hygrothermalFunction)
	{
		return locateFunction(hygrothermalFunction, this.functions);
	}

	@SuppressWarnings("unchecked")
	private <X extends UnitValue, Y extends UnitValue> Function<X, Y> locateFunction(HygrothermalFunction hygrothermalFunction, List<Function<? extends UnitValue, ? extends UnitValue>> functions)
	{
		// Linear search comparing ids by identity with the constant. The first match wins, so a
		// later duplicate id is never returned. With no match a RuntimeException carries the
		// translated message and the id.
		for (Function<? extends UnitValue, ? extends UnitValue> function : functions)
			if (function.getId() == hygrothermalFunction)
				return ApproxHygroFunctions.cast(function);
		throw new RuntimeException(String.format(Translator.translate("missing Function for id=%s"), hygrothermalFunction));
	}

	@NotNull
	private Scalar<? extends UnitValue> locateScalar(int scalarId)
	{
		// Same search for scalars by their int id; the first match wins, and no match throws with
		// the translated message and the number.
		for (Scalar<? extends UnitValue> scalar : scalars.getScalars())
			if (scalar.getId() == scalarId)
				return scalar;
		throw new RuntimeException(String.format(Translator.translate("missing Scalar %d"), scalarId));
	}

	@Override
	@XmlTransient
	public Scalar<Water.Content> getFreeWaterSaturation()
	{
		return (Scalar<Water.Content>) locateScalar(ScalarFactory.FREE_WATER_SATURATION);
	}

	@Override
	@XmlTransient
	public Scalar<Water.AbsorptionCoefficient> getWaterAbsorptionCoefficient()
	{
		return (Scalar<Water.AbsorptionCoefficient>) locateScalar(ScalarFactory.WATER_ABSORPTION_COEFFICIENT);
	}

	@Override
	@XmlTransient
	public Scalar<Conductivity.Supplement> getThermalConductivitySupplementMoisture()
	{
		return (Scalar<Conductivity.Supplement>) locateScalar(ScalarFactory.CONDUCTIVITY_SUPPLEMENT_MOISTURE);
	}

	@Override
	@XmlTransient
	public Scalar<Conductivity.Supplement.Thermal> getThermalConductivitySupplementTemperature()
	{
		return (Scalar<Conductivity.Supplement.Thermal>) locateScalar(ScalarFactory.CONDUCTIVITY_SUPPLEMENT_TEMPERATURE);
	}

	@Override
	@XmlTransient
	public Scalar<Water.Content> getTypicalWaterContent()
	{
		return (Scalar<Water.Content>) locateScalar(ScalarFactory.TYPICAL_WATER_CONTENT);
	}

	@Override
	public StringProperty typicalWaterContentProperty()
	{
		return this.getTypicalWaterContent().textProperty();
	}

	@Override
	@XmlTransient
	public Scalar<Conductivity> getThermalConductivityDesignValue()
	{
		return (Scalar<Conductivity>) locateScalar(ScalarFactory.THERMAL_CONDUCTIVITY_DESIGN_VALUE);
	}

	@Override
	public StringProperty thermalConductivityDesignValueProperty()
	{
		return this.getThermalConductivityDesignValue().textProperty();
	}

	@Override
	@XmlElement(name = "Color")
	@XmlJavaTypeAdapter(ColorAdapter.class)
	public Color getColor()
	{
		return color.get();
	}

	@Override
	public void setColor(Color color)
	{
		this.color.set(color);
	}

	@Override
	public ObjectProperty<Color> colorProperty()
	{
		return color;
	}

	// Written as its own element with default 1; setMaterial does not copy it, so the copy
	// constructor leaves it at 1.
	@XmlElement(name = "Func6ReadOnlyIndex")
	public int getFunc6ReadOnlyIndex()
	{
		return func6ReadOnlyIndex;
	}

	public void setFunc6ReadOnlyIndex(int func6ReadOnlyIndex)
	{
		this.func6ReadOnlyIndex = func6ReadOnlyIndex;
	}

	@Override
	public boolean save(OutputStream out)
	{
		return false;
	}

	@Override
	public boolean load(InputStream in)
	{
		return false;
	}

	@Override
	public boolean isValidated()
	{
		return true;
	}

	@Override
	public void addValidationListener(ValidationListener listener)
	{

	}

	@Override
	public void removeValidationListener(ValidationListener listener)
	{

	}

	public void consume(Supplier<Integer> coreMaterialId, Consumer<Core> consumer)
	{

	}

	static class ColorAdapter extends XmlAdapter<String, Color>
	{
		@Override
		public Color unmarshal(String s)
		{
			// Text is a leading character plus hex digits in blue-green-red order. For "$FF8000",
			// substring(5) is "00", (3,5) is "80", (1,3) is "FF", giving 0x0080FF: red 0, green
			// 128, blue 255.
			if (s.length() == 7)
				return Color.decode("0x" + s.substring(5) + s.substring(3, 5) + s.substring(1, 3));
			// Four digits are read as green then red with blue zero: "$XXYY" becomes 0xYYXX00.
			if (s.length() == 5)
				return Color.decode("0x" + s.substring(3) + s.substring(1, 3) + "00");
			// Two digits are read as red alone: "$XX" becomes 0xXX0000.
			if (s.length() == 3)
				return Color.decode("0x" + s.substring(1) + "0000");
			// Any other length falls back to the default grey.
			return Color.decode("0xC0C0C0");
		}

		@Override
		public String marshal(Color color)
		{
			// Red and blue are swapped so the written digits come out in the same blue-green-red
			// order unmarshal expects. Example: red 255, green 128, blue 0 becomes
			// Color(0,128,255).
			color = new Color(color.getBlue(), color.getGreen(), color.getRed());
			String rgb = Integer.toHexString(color.getRGB());
			// getRGB puts the alpha in the top byte, and a Color built from three ints is opaque,
			// so the hex string always has eight digits. Dropping the first two leaves the colour:
			// 0xFF0080FF gives "$0080ff", which unmarshal reads back as red 255, green 128, blue
			// 0.
			return '$' + rgb.substring(2, rgb.length());
		}
	}

	static class BooleanAdapter extends XmlAdapter<String, Boolean>
	{
		@Override
		public Boolean unmarshal(String s)
		{
			// Yields true only for "true" in any letter case; every other text yields false.
			return Boolean.parseBoolean(s);
		}

		@Override
		public String marshal(Boolean aBoolean)
		{
			// Writes "TRUE" or "FALSE"; Locale.US keeps the upper-casing independent of the
			// default locale, and unmarshal accepts either case.
			return Boolean.toString(aBoolean).toUpperCase(Locale.US);
		}
	}

	static class ThicknessAdapter extends XmlAdapter<String, String>
	{
		@Override
		public String unmarshal(String v) throws Exception
		{
			// An empty Thickness element is read as "-1", and marshal writes "-1" back as empty,
			// so the two forms round-trip.
			return v.isEmpty() ? "-1" : v;
		}

		@Override
		public String marshal(String v) throws Exception
		{
			return "-1".equals(v) ? "" : v;
		}
	}

	static class InstantAdapter extends XmlAdapter<String, Instant>
	{
		/**
		 * The pattern has second precision and no offset, and the zone is the system default. The
		 * same instant is therefore written as different text on machines in different zones, and
		 * parsed text is read as local time.
		 */
		private static final DateTimeFormatter DATE_TIME_FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneId.systemDefault());

		@Override
		public Instant unmarshal(String s) throws DateTimeParseException
		{
			// Text not matching the pattern throws DateTimeParseException, which the method
			// declares.
			return ZonedDateTime.parse(s, DATE_TIME_FORMATTER).toInstant();
		}

		@Override
		public String marshal(Instant date)
		{
			// Any sub-second part of the instant is dropped, so a value read back may differ from
			// the one written by under a second.
			return DATE_TIME_FORMATTER.format(date);
		}
	}

	@Override
	protected MaterialData clone()
	{
		// Deep copy by Java serialization into a byte array and back. Any exception on either side
		// falls to the catch below.
		try (ByteArrayOutputStream bOs = new ByteArrayOutputStream(); ObjectOutput oos = new ObjectOutputStream(bOs))
		{
			oos.writeObject(this);
			try (ObjectInput ois = new ObjectInputStream(new ByteArrayInputStream(bOs.toByteArray())))
			{
				return (MaterialData) ois.readObject();
			}
		}
		catch (Exception e)
		{
			// Fallback copy through setMaterial; version and func6ReadOnlyIndex then keep their
			// defaults instead of this object's values.
			return new MaterialData(this);
		}
	}

	// Lets JAXB map IMaterial-typed members as MaterialData. unmarshal hands back the same object,
	// and marshal casts, so any other IMaterial implementation throws ClassCastException.
	public static class Adapter extends XmlAdapter<MaterialData, IMaterial>
	{
		@Override
		public IMaterial unmarshal(MaterialData v) throws Exception
		{
			return v;
		}

		@Override
		public MaterialData marshal(IMaterial v) throws Exception
		{
			return (MaterialData) v;
		}
	}

	@Override
	public boolean equals(Object o)
	{
		if (this == o) return true;
		if (!(o instanceof MaterialData)) return false;
		MaterialData that = (MaterialData) o;
		// Accepts any MaterialData, subclasses included. The functions list is compared in order,
		// and getId and dbId are both compared even though the id comes from dbId.
		return getId() == that.getId() &&
				func6ReadOnlyIndex == that.func6ReadOnlyIndex &&
				manufacturerNr == that.manufacturerNr &&
				Objects.equals(dbId, that.getDbId()) &&
				Objects.equals(version, that.version) &&
				Objects.equals(getName(), that.getName()) &&
				Objects.equals(scalars, that.scalars) &&
				Objects.equals(thickness, that.thickness) &&
				Objects.equals(getInfoText(), that.getInfoText()) &&
				Objects.equals(isProduct, that.isProduct) &&
				Objects.equals(getProductInfo(), that.getProductInfo()) &&
				Objects.equals(getInsertionDate(), that.getInsertionDate()) &&
				Objects.equals(getDateOfChange(), that.getDateOfChange()) &&
				Objects.equals(getIsLocked(), that.getIsLocked()) &&
				Objects.equals(functions, that.functions) &&
				Objects.equals(getColor(), that.getColor()) &&
				Objects.equals(widths, that.widths);
	}

	@Override
	public int hashCode()
	{
		// Uses only fields that equals also compares, so equal objects hash alike. The fields are
		// mutable properties, so the hash changes when an instance is edited, and instances must
		// not change while stored as hash keys.
		return Objects.hash(getId(), getDbId(), getName(), getScalars(), getInfoText(), getProductInfo(), getInsertionDate(), getDateOfChange(), getIsLocked(), getFunctions(), getColor(), getManufacturerNr());
	}
}
