/*
 * Plain holder of one spreadsheet failure mode row. ExcelIntermediateModel fills all fourteen
 * fields from the cells by column, setting null for blank cells. It then reads a few fields back
 * to build the ModelFaultMode that groups such rows.
 */
package model.data_structures;

/**
 * One failure mode row of the spreadsheet model: its fourteen fields as text, null where empty.
 */
public class APAFaultMode {

	/**
	 * Rows whose name is null are skipped by ExcelIntermediateModel.createModel.
	 */
	private String name;
	/**
	 * Together with the name it forms the key that groups rows into one ModelFaultMode. It is
	 * lower-cased into that mode's "FaultMode(location,name)" atom, where a null location yields
	 * the text "null".
	 */
	private String location;
	private String rootCauseEffectChain;
	/**
	 * Split on commas into the ModelFaultMode's damaging conditions; a null cell gives a null set.
	 */
	private String damagingConditions;
	/**
	 * Split on commas like the damaging conditions.
	 */
	private String aggrevatingConditions;
	/**
	 * Becomes the head of the fault mode's rule and its observations_logic. ExpertModeller also
	 * parses it into the lower-cased effects.
	 */
	private String observables;
	private String stateIndicators;
	private String maintenanceIntervall;
	/**
	 * Split on commas into the ModelFaultMode's maintenance tasks.
	 */
	private String maintenanceTask;
	private String partInspection;
	private String configurations;
	private String scopeOfReplacement;
	private String analysisPackage;
	/**
	 * Only stored and returned in the code here, as are the other fields not read by
	 * ExcelIntermediateModel.
	 */
	private String ENLIGHTPackage;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getRootCauseEffectChain() {
		return rootCauseEffectChain;
	}

	public void setRootCauseEffectChain(String rootCauseEffectChain) {
		this.rootCauseEffectChain = rootCauseEffectChain;
	}

	public String getDamagingConditions() {
		return damagingConditions;
	}

	public void setDamagingConditions(String damagingConditions) {
		this.damagingConditions = damagingConditions;
	}

	public String getAggrevatingConditions() {
		return aggrevatingConditions;
	}

	public void setAggrevatingConditions(String aggrevatingConditions) {
		this.aggrevatingConditions = aggrevatingConditions;
	}

	public String getObservables() {
		return observables;
	}

	public void setObservables(String observables) {
		this.observables = observables;
	}

	public String getStateIndicators() {
		return stateIndicators;
	}

	public void setStateIndicators(String stateIndicators) {
		this.stateIndicators = stateIndicators;
	}

	public String getMaintenanceIntervall() {
		return maintenanceIntervall;
	}

	public void setMaintenanceIntervall(String maintenanceIntervall) {
		this.maintenanceIntervall = maintenanceIntervall;
	}

	public String getMaintenanceTask() {
		return maintenanceTask;
	}

	public void setMaintenanceTask(String maintenanceTask) {
		this.maintenanceTask = maintenanceTask;
	}

	public String getPartInspection() {
		return partInspection;
	}

	public void setPartInspection(String partInspection) {
		this.partInspection = partInspection;
	}

	public String getConfigurations() {
		return configurations;
	}

	public void setConfigurations(String configurations) {
		this.configurations = configurations;
	}

	public String getScopeOfReplacement() {
		return scopeOfReplacement;
	}

	public void setScopeOfReplacement(String scopeOfReplacement) {
		this.scopeOfReplacement = scopeOfReplacement;
	}

	public String getAnalysisPackage() {
		return analysisPackage;
	}

	public void setAnalysisPackage(String analysisPackage) {
		this.analysisPackage = analysisPackage;
	}

	public String getENLIGHTPackage() {
		return ENLIGHTPackage;
	}

	public void setENLIGHTPackage(String ENLIGHTPackage) {
		this.ENLIGHTPackage = ENLIGHTPackage;
	}
}
