/*
 * Mutable record of one fault mode built by ExcelIntermediateModel from the first row of each
 * location and name pair. It declares no equals or hashCode, so the maps that use it as a key
 * compare instances by identity.
 */
package model.data_structures;

import java.util.Set;

/**
 * A fault mode of the model: a mode of a component, the rules that give its observations and
 * the conditions and tasks that belong to it.
 */
public class ModelFaultMode {

	/**
	 * ExcelIntermediateModel numbers modes from 1 upward in the order their first rows appear.
	 */
	private int id;
	private String component;
	private String mode;
	/**
	 * The atom text, e.g. "FaultMode(pump,Pump_1)", with every space removed.
	 */
	private String name;
	/**
	 * The same set object is also the value stored for this mode in ExcelIntermediateModel's rule
	 * mapping.
	 */
	private Set<Rule> rules;
	private Set<String> aggrevatingConditions;
	private Set<String> damagingConditions;
	private Set<String> maintenanceTasks;
	/**
	 * Lower-cased names parsed from the observables, merged into the converter's effect set.
	 */
	private Set<String> effects;
	/**
	 * Set to an empty set when the converter builds the mode.
	 */
	private Set<Integer> faultmodeid;
	/**
	 * The observation string as given, before any cleaning.
	 */
	public String observations_logic;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setComponent(String component) {
		this.component = component;
	}

	public String getMode() {
		return mode;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Set<Rule> getRules() {
		return rules;
	}

	public void setRules(Set<Rule> rules) {
		this.rules = rules;
	}

	public Set<String> getAggrevatingConditions() {
		return aggrevatingConditions;
	}

	public void setAggrevatingConditions(Set<String> aggrevatingConditions) {
		this.aggrevatingConditions = aggrevatingConditions;
	}

	public Set<String> getDamagingConditions() {
		return damagingConditions;
	}

	public void setDamagingConditions(Set<String> damagingConditions) {
		this.damagingConditions = damagingConditions;
	}

	public void setMaintenanceTasks(Set<String> maintenanceTasks) {
		this.maintenanceTasks = maintenanceTasks;
	}

	public Set<String> getEffects() {
		return effects;
	}

	public void setEffects(Set<String> effects) {
		this.effects = effects;
	}

	public void setFaultmodeid(Set<Integer> faultmodeid) {
		this.faultmodeid = faultmodeid;
	}

	public String getObservations_logic() {
		return observations_logic;
	}
}
