package model.converter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import model.data_structures.APAFaultMode;
import model.data_structures.ModelFaultMode;
import model.data_structures.Rule;

/**
 * Builds fault modes from the rows of the failure modes sheet. Each row is one failure mode, its
 * columns in the order name, location, root cause effect chain, damaging conditions, aggravating
 * conditions, observables, state indicators, maintenance intervall, maintenance task, part
 * inspection, configurations, scope of replacement, analysis package, ENLIGHT package. Rows that
 * share location and name are one ModelFaultMode, built from the first of them.
 */
public class ExcelIntermediateModel {

	private Map<ModelFaultMode, Set<Rule>> fm_rule_mapping = new HashMap<ModelFaultMode, Set<Rule>>();
	private Map<ModelFaultMode, Set<APAFaultMode>> failure_mode_mapping = new HashMap<ModelFaultMode, Set<APAFaultMode>>();
	private Set<String> effects = new HashSet<String>();
	private HornWrapper splitter = new HornWrapper();

	/**
	 * @param rows the cells of each row
	 * @param firstRowIsData false where the first row is a header and is skipped
	 * @return one "name->observables." line a fault mode
	 */
	public String createModel(ArrayList<ArrayList<String>> rows, boolean firstRowIsData) {
		StringBuilder sb = new StringBuilder();
		Map<List<String>, ModelFaultMode> modes = new LinkedHashMap<List<String>, ModelFaultMode>();
		for (int r = firstRowIsData ? 0 : 1; r < rows.size(); r++) {
			APAFaultMode fm = createFailureMode(rows.get(r));
			if (fm.getName() == null) {
				continue;
			}
			List<String> key = Arrays.asList(fm.getLocation(), fm.getName());
			ModelFaultMode mfm = modes.get(key);
			if (mfm == null) {
				mfm = createModelFaultMode(fm, modes.size() + 1);
				modes.put(key, mfm);
				fm_rule_mapping.put(mfm, mfm.getRules());
				failure_mode_mapping.put(mfm, new HashSet<APAFaultMode>());
				effects.addAll(mfm.getEffects());
				sb.append(mfm.getName() + "->" + mfm.getObservations_logic() + ".\n");
			}
			failure_mode_mapping.get(mfm).add(fm);
		}
		return sb.toString();
	}

	private APAFaultMode createFailureMode(ArrayList<String> row) {
		String[] cells = new String[14];
		for (int c = 0; c < cells.length && c < row.size(); c++) {
			if (!row.get(c).trim().isEmpty()) {
				cells[c] = row.get(c);
			}
		}
		APAFaultMode fm = new APAFaultMode();
		fm.setName(cells[0]);
		fm.setLocation(cells[1]);
		fm.setRootCauseEffectChain(cells[2]);
		fm.setDamagingConditions(cells[3]);
		fm.setAggrevatingConditions(cells[4]);
		fm.setObservables(cells[5]);
		fm.setStateIndicators(cells[6]);
		fm.setMaintenanceIntervall(cells[7]);
		fm.setMaintenanceTask(cells[8]);
		fm.setPartInspection(cells[9]);
		fm.setConfigurations(cells[10]);
		fm.setScopeOfReplacement(cells[11]);
		fm.setAnalysisPackage(cells[12]);
		fm.setENLIGHTPackage(cells[13]);
		return fm;
	}

	/**
	 * Builds the fault mode the way ExpertModeller builds one from a map entry.
	 */
	private ModelFaultMode createModelFaultMode(APAFaultMode fm, int id) {
		ModelFaultMode mfm = new ModelFaultMode();
		String name = ("FaultMode(" + String.valueOf(fm.getLocation()).toLowerCase() + "," + fm.getName() + ")").replace(" ", "");
		mfm.setId(id);
		mfm.setComponent(fm.getLocation());
		mfm.setMode(fm.getName());
		mfm.setName(name);
		mfm.observations_logic = fm.getObservables();
		Set<String> mfm_effects = new HashSet<String>();
		for (String effect : ExpertModeller.parse(fm.getObservables(), new HashSet<String>())) {
			mfm_effects.add(effect.toLowerCase());
		}
		mfm.setEffects(mfm_effects);
		mfm.setAggrevatingConditions(split(fm.getAggrevatingConditions()));
		mfm.setDamagingConditions(split(fm.getDamagingConditions()));
		mfm.setMaintenanceTasks(split(fm.getMaintenanceTask()));
		mfm.setFaultmodeid(new HashSet<Integer>());
		Rule rule = new Rule();
		rule.setBody(new HashSet<String>(Arrays.asList(name)));
		rule.setHead(fm.getObservables());
		Set<Rule> rules = new HashSet<Rule>();
		rules.add(rule);
		mfm.setRules(rules);
		return mfm;
	}

	private Set<String> split(String cell) {
		return cell == null ? null : splitter.retrieveHashSetSplitByComma(cell);
	}

	public Set<ModelFaultMode> getModelFaultModes() {
		return fm_rule_mapping.keySet();
	}

	public Map<ModelFaultMode, Set<Rule>> getFm_rule_mapping() {
		return fm_rule_mapping;
	}

	public Map<ModelFaultMode, Set<APAFaultMode>> getFailure_mode_mapping() {
		return failure_mode_mapping;
	}

	public Set<String> getEffects() {
		return effects;
	}
}
