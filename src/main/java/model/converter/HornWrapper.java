package model.converter;

import aima.core.logic.propositional.parsing.PLParser;
import aima.core.logic.propositional.parsing.ast.Sentence;
import aima.core.logic.propositional.visitors.ConvertToDNF;

import diagnosis.support.Hypothesis;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import model.data_structures.ModelFaultMode;
import model.logic.CRule;
import model.logic.Conjunction;

/**
 * Turns fault modes and their observation logic into Horn rules of the form "FMn->effects", then
 * into ATMS syntax. It keeps the maps needed to translate internal ids back to external names.
 */
public class HornWrapper {

	private static final Logger LOGGER = Logger.getLogger(HornWrapper.class
			.getName());
	
	// Keys: generated hypothesis ids
	// Values: original hypothesis ids
	public  HashMap<String, String> newhyp_to_hyp_map = new HashMap<>();
	/**
	 * Keyed by the rule text in the form getCRuleforRule builds (lowercase connectives restored,
	 * newlines removed, trimmed, AIMA symbols). A failed parse can then report its fault mode.
	 */
	public  HashMap<String, ModelFaultMode> mfm_to_intermediate_model_for_exceptions = new HashMap<>();

	private static String AND = "AND";
	private static String OR = "OR";

	private static String AND_AIMA = "&";
	private static String OR_AIMA = "|";
	
	public HashMap<String,String> internal_to_external = new HashMap<>(); 
	
	/**
	 * These counters are never reset, so FM and e ids stay unique across calls on one instance.
	 */
	int faultmode_counter = 1;
	int effect_counter = 1; 

	/**
	 * Transforms the model to multiple Horn Formulas, each having a
	 * hypothesis (not conjunction) as antecedence.
	 */
	public ArrayList<CRule> transformModel(ArrayList<CRule> model) {

		ArrayList<CRule> transformed_model = new ArrayList<>();

		for (CRule rule : model) {

			// A rule with several conjunctions is split into one rule per conjunction, each with a
			// fresh hypothesis. For example, rule A with three conjunctions becomes Hyp_0_A,
			// Hyp_1_A and Hyp_2_A. Rules with zero or one conjunction pass through unchanged.
			if (rule.consequence.size() > 1){
				int i = 0;
				Hypothesis antecendence = rule.antecendence;
				
				for (Conjunction conjunction : rule.consequence) {
					
					Hypothesis hypothesis = new Hypothesis();
					hypothesis.name = "Hyp_" + i + "_" + antecendence.name;
					hypothesis.name = hypothesis.name.trim();
					newhyp_to_hyp_map.put(hypothesis.name, antecendence.name);
					
					CRule indMfRule = new CRule();
					indMfRule.antecendence = hypothesis;
					indMfRule.consequence.add(conjunction);

					transformed_model.add(indMfRule);
					i++;
				}
			} else 
				transformed_model.add(rule);
		}

		return transformed_model;
	}



	/**
	 * 
	 * Both For observations and failure mode modelling.
	 * 
	 * @param model_fms
	 * @return
	 * @throws EXPERTModellingException 
	 */
	public String transformToHornModel(Set<ModelFaultMode> model_fms) throws EXPERTModellingException {

		String s = "";

		for (ModelFaultMode mfm : model_fms) {

			try {
				String fail_mode = mfm.getName();

				// The id is taken before any parsing, so a fault mode that later throws still uses
				// up a number.
				String internal_id = "FM" + faultmode_counter++; 
				
				internal_to_external.put(internal_id, fail_mode);

				// The observation text is lowercased and its quotes dropped before effect names
				// are replaced with their keys.
				String tmp_effect = mfm.getObservations_logic().toLowerCase().replace("\"","");

				/*
				 * Replace representation keys in string with internal
				 * keys. If the effect already has a key, use that, else
				 * create a new key for it and use that for replacement
				 */
				for (String effect : mfm.getEffects()) {

					// An effect that already has any key with an equal value reuses that key,
					// including an FM key. Effects shared between fault modes therefore get one
					// key.
					if (internal_to_external.containsValue(effect)) {
						for(Map.Entry<String, String> entry : internal_to_external.entrySet()){
							if(entry.getValue().equals(effect)){
								tmp_effect = replaceAtom(tmp_effect, effect, entry.getKey());
							}
						}
						
					} else {
						// A new effect gets the next e key; the first one is e1.
						String effect_id = "e" + effect_counter++; 
						internal_to_external.put(effect_id, effect); 
						tmp_effect = replaceAtom(tmp_effect, effect, effect_id);
					}
				}

				String hornRule_ext = internal_id + "->" + tmp_effect;

				// Lowercase "and"/"or" left by the lowercasing are raised back to AND/OR so
				// makeAIMASuitable can find them.
				String obs_logic = (internal_id + "->" + tmp_effect).replace(
						AND.toLowerCase(), AND);
				obs_logic = obs_logic.replace(OR.toLowerCase(), OR);
				obs_logic = obs_logic.replace("\n", " ");
				obs_logic = obs_logic.trim(); 
				obs_logic = makeAIMASuitable(obs_logic);
				
				// This key must equal the trimmed rule that getCRuleforRule sees, or its error
				// path finds no entry.
				mfm_to_intermediate_model_for_exceptions.put(obs_logic, mfm);

				// Each rule ends with "."; the split below relies on that terminator.
				s += "\n" + hornRule_ext
						+ ".";

			} catch (Exception e) {
				/**
				 * Catch an exception here then throw a new one to be handled on
				 * top layer
				 */
				StringBuilder sb = new StringBuilder(); 
				sb.append("\n\tA problem has occured while transforming the KB to a Horn model. Please check the observation string.\n");
				sb.append(" \n\tCorresponding Failure Mode Id:");
				sb.append(mfm.getMode() + "\n\tCorresponding Observation String: \""
						+ mfm.getObservations_logic() + "\"");
			
				
				throw new EXPERTModellingException(sb.toString()); 
			}

		}

		/** 
		 * Just make sure that the Horn Rule is in CRule form, ultimately in ATMS form 
		 */
		
		ArrayList<CRule> parsedRules = new ArrayList<>(); 
		// String.split drops the trailing empty piece after the last ".". Each remaining piece
		// still starts with "\n". No fault modes give no rules, not one empty piece.
		String[] rules = s.isEmpty() ? new String[0] : s.split("\\.");

		for (String hornrule : rules) {
			CRule tmp = getCRuleforRule(hornrule.replace(".", ""));
			parsedRules.add(tmp);
		}

		return retrieveATMSModel(parsedRules);
	}

	/**
	 * Replaces an effect only where it stands as a whole atom, not inside a longer name, an
	 * argument list or a connective: "x" in "x and yx" gives "e1 and yx".
	 */
	private static String replaceAtom(String text, String effect, String key) {
		return text.replaceAll("(?<![\\w,]|\\w\\()" + Pattern.quote(effect) + "(?![\\w(])", key);
	}

	/**
	 * Replaces AND and OR with & and | (support for aima)
	 * 
	 */
	public String makeAIMASuitable(String s) {
		// AND is replaced before OR.
		return s.replace(AND, AND_AIMA).replace(OR, OR_AIMA);
	}

	/** 
	 * Parses a single Horn rule ("antecedence->consequence") into a CRule
	 * whose consequence is in disjunctive normal form.
	 * 
	 * @param hornrule
	 * @return
	 * @throws EXPERTModellingException
	 */
	public CRule getCRuleforRule(String hornrule) throws EXPERTModellingException{
		try {
			// Restores uppercase connectives so the AIMA replacement applies to lowercased input
			// too.
			hornrule = hornrule.replace(AND.toLowerCase(), AND).replace(OR.toLowerCase(), OR).replace("\n", " ");
			
			hornrule = makeAIMASuitable(hornrule);
			
			CRule cr = new CRule();

			// Only the first two parts are read; text after a second "->" is ignored.
			String[] ruleParts = hornrule.split("->");

			String hyp = ruleParts[0].trim();
			String consq = ruleParts[1];

			cr.setAntecendence(new Hypothesis(hyp));
			PLParser parser = new PLParser();
			Sentence parsedConsequence = parser.parse(consq);

			// After DNF conversion the consequence is an OR of ANDs. Its string form is split on
			// "|" into conjunctions and each of those on "&" into literals.
			Sentence dnfConversion = ConvertToDNF.convert(parsedConsequence);
			
			// The "|" must be escaped; a bare "|" is regex alternation and would split between
			// every character.
			String[] conjunction_parts = dnfConversion.toString().split("\\|");

			for (String c : conjunction_parts) {
				
				ArrayList<String> tmpList = new ArrayList<>();
				
				
				if (c.contains(AND_AIMA)) {
					// split into parts, create new conjunction onject
					String[] literals = c.split(AND_AIMA);
					for (String l : literals) {
						tmpList.add(l);
					}
					Conjunction con = new Conjunction(tmpList);
					cr.consequence.add(con);
				} else {
					// single literal, no conjunction
					tmpList.add(c);
					Conjunction con = new Conjunction(tmpList);
					cr.consequence.add(con);
				}

			}

			return cr;
		} catch (Exception e) {
			StringBuilder sb = new StringBuilder();
			hornrule = hornrule.trim(); 
			// Only rules built by transformToHornModel have an entry here; others report the rule.
			ModelFaultMode map_value = mfm_to_intermediate_model_for_exceptions.get(hornrule);
			sb.append("\n\tA problem has occured while transforming the KB to a Horn model. Please check the observation string.\n");
			if (map_value == null) {
				sb.append("\tCorresponding Rule: \"" + hornrule + "\"");
				throw new EXPERTModellingException(sb.toString());
			}
			sb.append("\tCorresponding Failure Mode Id:");
			sb.append(map_value.getMode()
					+ "\n\tCorresponding Observation String: \""
					+ map_value.getObservations_logic() + "\"");
			
			throw new EXPERTModellingException(sb.toString());
		}
	}

	/**
	 * Returns the model as a string to the external ATMS
	 * 
	 * @return
	 */
	public String retrieveATMSModel(ArrayList<CRule> model) {
		
		// Conjunctions are split first because toATMSSyntax flattens every literal of a rule onto
		// the same antecedent.
		ArrayList<CRule> transformedModel =  transformModel(model);
		StringBuilder atmsModel = new  StringBuilder();
		
		for (CRule rule : transformedModel) {
			atmsModel.append(rule.toATMSSyntax());
		}


		return atmsModel.toString();
	}
	
	
	/**
	 * Small utility method that returns an HashSet of strings given a string
	 * representation of variables being split by commas.
	 * 
	 * @param expression
	 * @return
	 */
	public HashSet<String> retrieveHashSetSplitByComma(String expression) {
		// Empty parts are dropped, so "a,,b," yields {a, b}.
		HashSet<String> stringSet = new HashSet<>();
		String[] parts = expression.split(",");

		for (String s : parts) {
			s = s.replace(",", "");
			s = s.toLowerCase();
			if (!s.equals("")) {
				stringSet.add(s);
			}
		}
		return stringSet;
	}

	/**
	 * Transforms a model into Horn syntax.
	 * 
	 * @param model
	 * @throws EXPERTModellingException 
	 */
	public String retrieveHornModel(String model) throws EXPERTModellingException {
		
		ArrayList<CRule> parsedModel = new ArrayList<>();
		// Expects "."-terminated rules, the same format transformToHornModel produces.
		String[] rules = model.split("\\.");

		for (String s : rules) {
			CRule cr = this.getCRuleforRule(s.replace(".", "")); 
			parsedModel.add(cr);
		}

		return this.retrieveATMSModel(parsedModel);
	}

	/**
	 * 
	 * @param subset
	 * @param superset
	 * @return
	 */
	public static boolean subset(Set<String> subset, Set<String> superset) {

		// A larger set cannot be a subset, so containsAll is skipped.
		if (subset.size() > superset.size()) {
			return false;
		}

		if (superset.containsAll(subset))
			return true;

		return false;
	}
	
	/**
	 * Returns "" when the internal id has no mapping.
	 */
	public String getExternalRepresentation(String internal_reps){
		
		String external_representation = ""; 
		
		for(Map.Entry<String, String> entry : this.internal_to_external.entrySet()){
			if(entry.getKey().equals(internal_reps)){
				external_representation = entry.getValue(); 
				break; 
			}
		}
		
		return external_representation; 
	}

}
