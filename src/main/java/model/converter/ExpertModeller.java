/*
 * Turns a map of fault-mode keys to observation strings into ModelFaultModes, then has the
 * HornWrapper render the keys of fm_rule_mapping as one Horn model string. Each fault mode gets
 * one Rule: the body is the fault-mode name and the head is the cleaned observation string. Its
 * effects are the single atoms that parse pulls out of that string. createModelFromMap has to run
 * before addToModel, which copies the stored model and appends observations mapped to internal
 * names through hornwrapper's internal_to_external map. createModel never clears modes or
 * fm_rule_mapping, so a second call adds to the fault modes of the first.
 */
package model.converter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import model.data_structures.ModelFaultMode;
import model.data_structures.Rule;

/**
 * 			ExpertModeller
 * 
 * converts fault modes and their observation strings to ModelFaultModes, Rules
 * and effects and builds a Horn model from them.
 *
 */
public class ExpertModeller implements ModellingInterface {
	
	private static final Logger LOGGER = Logger.getLogger(ExpertModeller.class.getName());
	
	/**
	 * addToModel looks up observation names in this wrapper's internal_to_external map.
	 */
	public HornWrapper hornwrapper = new HornWrapper();
	
	private String model;
	private String internalModel;
	
	/**
	 * Counts how often each generated fault-mode name has been seen; the count becomes the suffix
	 * for a repeat.
	 */
	public Map<String, Integer> modes = new HashMap<String,Integer>();

	/**
	 * Maps each fault mode to its deduplicated rules; createModelFromMap hands its key set to the
	 * HornWrapper.
	 */
	public Map<ModelFaultMode, Set<Rule>> fm_rule_mapping = new HashMap<ModelFaultMode, Set<Rule>>();
	
	public void createModelFromMap(Map<String, String> xRaw) throws EXPERTModellingException {
		if (xRaw != null) {
			createModel(xRaw);
			setModel(hornwrapper.transformToHornModel(fm_rule_mapping.keySet()));
		} else {
			LOGGER.log(Level.SEVERE, "Error occured while creating model, the input I received was null.");
			// A null input also discards any model built by an earlier call.
			model = null;
		}
		
	}

	private void createModel(Map<String, String> fms) throws EXPERTModellingException {
		
		for(Map.Entry<String, String> entry : fms.entrySet()){
			ModelFaultMode mfm = new ModelFaultMode();
			// Id, component and name all come from the key. For "Pump_3" the id is 3 (digits
			// only), the component is "Pump" and the name is "FaultMode(pump,Pump_3)". A key
			// without digits leaves an empty string, which Integer.parseInt rejects with
			// NumberFormatException.
			mfm.setId(Integer.parseInt(entry.getKey().replaceAll("[^0-9]", "")));
			mfm.setComponent(entry.getKey().replaceAll("[0-9]", "").replace("_", ""));
			mfm.setMode(entry.getKey());
			
			String name = "FaultMode("+entry.getKey().replaceAll("[0-9]", "").replace("_", "").toLowerCase()+","+entry.getKey()+")";
			//Duplicates get a running number appended to the name
			Set<Rule> rules;
			String r = null;
			mfm.setName(name);
			Set<String> mfms = new HashSet<String>();
			// A name met before, for instance in an earlier createModelFromMap call, gets the
			// incremented count inserted before its closing parenthesis. A second
			// "FaultMode(pump,Pump_3)" becomes "FaultMode(pump,Pump_32)", and the rule body holds
			// that suffixed name.
			if (modes.containsKey(name)){
				int i = modes.get(name);
				i = i + 1;
				modes.put(name, i);
				r = name.replace(")", "")+i+")";
				mfm.setName(r);
				mfms.add(r);
				if (mfm.getRules()==null){
					rules = new HashSet<Rule>();
			    }else{
				rules = mfm.getRules();}
			}else{
				modes.put(name, 1);
				rules = new HashSet<Rule>();
			    mfms.add(name);
			}
			
			mfm.setAggrevatingConditions(new HashSet<String>());
			mfm.setDamagingConditions(new HashSet<String>());
			mfm.setMaintenanceTasks(new HashSet<String>());
			Set<String> ress = new HashSet<String>();
			// parse adds the atoms of the observation string to ress and returns that same set;
			// the atoms become the effects.
			Set<String> tmp_priliminary_effects = parse(entry.getValue(), ress);
			// Checked before lowercasing, so the case is ignored: "NULL" is rejected too.
			if (tmp_priliminary_effects.stream().anyMatch("null"::equalsIgnoreCase)){
				StringBuilder sb = new StringBuilder();
				sb.append("\n\t\"null\" is not a suitable state indicator or part inspection. Please check the Observation String.\n");
				sb.append("\n\tCorrespoding Failure Mode Id:");
				sb.append(mfm.getId()+"\n\tCorrespoding Observation String: \""+entry.getValue()+"\"");
				throw new EXPERTModellingException(sb.toString());
			}
			// Effects are stored in lower case, the form that addToModel compares observations
			// against after lowercasing them.
			Iterator<String> it = tmp_priliminary_effects.iterator();
			Set<String> tmp_effects = new HashSet<String>();
			while(it.hasNext()){
				tmp_effects.add(it.next().toLowerCase());
			}
			if(mfm.getEffects()!=null && mfm.getEffects().size() > 0){
			   mfm.getEffects().addAll(tmp_effects);
			   	
			}
			
			
			// The raw, uncleaned observation string is kept here, next to the cleaned rule head.
			mfm.observations_logic = entry.getValue();

			
			//Observationstring cleaning
			r = parseORs(entry.getValue());
			// The rule reads "fault-mode name implies observation": its body is the one-element
			// name set, and its head is the parseORs text, which still holds its AND/OR words.
			addNewRule(rules, mfms, r);
			//duplicate check
			rules = checkRulesForDuplicates(rules);
			mfm.setFaultmodeid(new HashSet<Integer>());
			mfm.setRules(rules);
			mfm.setEffects(tmp_effects);
			// The map is keyed by the fault-mode object itself, so finding one by name goes
			// through returnModelFaultModeByName.
			this.fm_rule_mapping.put(mfm, mfm.getRules());
			
		}
	}

	/**
	 * Joins line-broken AND/OR operators into one line and removes quotes.
	 * @param obs the observation string
	 * @return the cleaned observation string
	 */
	private String parseORs(String obs) {
		// Only an AND or OR directly followed by a line break is joined; a break anywhere else
		// stays in the string.
		return obs.replace("OR\n", "OR ").replace("OR\r", "OR ").replace("AND\n", "AND ").replace("AND\r", "AND ").replace("\"", "");
	}

	private void addNewRule(Set<Rule> rules, Set<String> body, String head) {
		Rule r1 = new Rule();
		r1.setBody(body);
		r1.setHead(head);
		rules.add(r1);
	}

	/**
	 * Keeps the first rule met for each distinct toString text, so two Rule objects that print the
	 * same collapse into one, whatever Rule's own equality says.
	 */
	private Set<Rule> checkRulesForDuplicates(Set<Rule> rules) {
		
		Set<Rule> f_rules = new HashSet<Rule>();
		Set<String> rules_content = new HashSet<String>();
		Iterator<Rule> rulesIterator = rules.iterator();
		while(rulesIterator.hasNext()){
			Rule rule = rulesIterator.next();
			if(rules_content.add(rule.toString())){
				f_rules.add(rule);}
		}
		return f_rules;
	}

	
	public static Set<String> parse(String str, Set<String> ress){
        
		// Operators are recognised only in upper case with a space before them. Any "&" in the
		// input is removed first, so it cannot split. "?" and "-" are dropped, turning "Over-heat"
		// into "Overheat". For example, "A AND (B OR C)" becomes "A&B|C)" and yields A, B and C.
		str = str.trim ().replace ("?","");
        str = str.replaceAll (" +", " ").replace ("-", "");       
       
        str = str.replace ("&", "");
        str = str.replace (" AND (", "&").replace (" OR (", "|");
        str = str.replace (" AND\r", "&").replace (" OR\r", "|");
        str = str.replace (" AND\n", "&").replace (" OR\n", "|");
        // Alternative Replacements
        str =  str.replace ( " AND ", "&").replace (" OR ", "|");
		str = str.replace ("\"", "").replace(" ", "");
        str = str.replace ("\n", "").replace("\r", "").replace("\t", "");
        // One left-to-right pass, so ")))" becomes "))".
        str = str.replace ("))", ")");
                  
        // Only a leading "(" is removed here; dropGrouping takes the other grouping parentheses off
        // each atom.
        if (str.startsWith (("("))){
        	str = str.replaceFirst ("[(]","");
        }
        
        
        // Splits on "&" first and then on "|" inside each part; nesting depth is not tracked, so
        // every atom lands flat in the one set.
        String [] rest = str.split("&");
        for (String s : rest){
        	if (s.contains ("|")){
        		String [] rest_or = s.split("\\|");
        		for (String sor :rest_or){
        			ress.add (dropGrouping(sor));
        		}
        	}
        	else{
        	ress.add (dropGrouping(s));
        	}
        }
        return ress;
	}


	
	/**
	 * Drops the grouping parentheses left on an atom and keeps its argument list: "(Y" and "Y)"
	 * give "Y", "A(L,SPEC))" gives "A(L,SPEC)".
	 */
	private static String dropGrouping(String atom) {
		return atom.replaceFirst("^[(]+", "").replaceFirst("^([^()]*(\\([^()]*\\))?)\\)+$", "$1");
	}

	public  String addToModel(ArrayList<String> pos_obs, ArrayList<String> neg_obs) {
		
		// Works on a copy of the stored model and leaves model unchanged, so each call starts
		// over; the result also goes to internalModel. The model must already be set, because new
		// StringBuilder rejects null.
		StringBuilder sb = new StringBuilder(model);
		
		ArrayList<String> pos_obsHorn = new ArrayList<String>();
		int found = 0;
		
		// A null list, an empty one, or one holding only "" counts as no positive observations and
		// adds nothing.
		if (pos_obs != null && pos_obs.size() != 0 && !(pos_obs.size() ==1 && pos_obs.get(0).equals(""))) {
			for ( String pObs : pos_obs ) {
				// pos_obs contains string representations of pos observations
				String obs = pObs.toLowerCase().replace("\"", "");
				found = 0;
				for ( Map.Entry<String, String> entryPosObs : this.hornwrapper.internal_to_external.entrySet() ) {
					if ( entryPosObs.getValue().equals(obs) ) {
						pos_obsHorn.add(entryPosObs.getKey()); 
						found = 1;
					}
				}
				if (found == 0) {
					LOGGER.log(Level.INFO, "{0}: Postive Observation {1} not present in KnowledgeBase. No diagnoses. \n", new Object[]{LOGGER.getName(), pObs});
					// A single unknown observation aborts the whole query with null, even if the
					// others matched.
					return null;
				}

			}
			
			// All positive keys join into one clause: keys o1 and o3 give "o1,o3->explain.".
			for (int i = 0; i < pos_obsHorn.size(); i++) {
				
				sb.append(pos_obsHorn.get(i));
				
				if (i < pos_obsHorn.size() - 1) {
					sb.append(",");
				}
			}

			sb.append("->explain.");

		}		
		
		ArrayList<String> neg_obsHorn = new ArrayList<String>();
		if (neg_obs != null && neg_obs.size() != 0 && !(neg_obs.size() ==1 && neg_obs.get(0).equals(""))) {
			found = 0;
			for ( String nObs : neg_obs){
				found = 0;
				for ( Map.Entry<String, String> entryNegObs : this.hornwrapper.internal_to_external.entrySet() ) {
					// Negative observations are lowercased but keep their quotes; each matching
					// key gets its own "->false." line.
					if ( entryNegObs.getValue().equals(nObs.toLowerCase()) ) {
						neg_obsHorn.add(entryNegObs.getKey());
						found = 1;
					}
				}
				if (found == 0) {
					LOGGER.log(Level.INFO, "{0}: Negative Observation {1} not present in KnowledgeBase. No diagnoses. \n", new Object[]{LOGGER.getName(), nObs});
					return null;
				}
			}
			
			for (int i = 0; i < neg_obsHorn.size(); i++) {
				
				sb.append(neg_obsHorn.get(i));
				sb.append("->false.\n");
			}

		}
		
		internalModel = sb.toString();
		
		return internalModel;

	}
	
	public ModelFaultMode returnModelFaultModeByName(String name){
		for(Map.Entry<ModelFaultMode, Set<Rule>> entry : this.fm_rule_mapping.entrySet()){
			  // Spaces are removed from the argument before an exact comparison, so a suffixed
			  // duplicate needs its suffixed name. The first match is returned, or null if none
			  // matches.
			  if(entry.getKey().getName().equals(name.replace(" ", ""))){
				  return entry.getKey();
			  }
		}
		return null;
	}
	

	public void setModel(String model) {
		this.model = model;
	}

	@Override
	public boolean createModel(File inputFile) {
		return false;
	}

	@Override
	public String getModel() {
		return this.model;
	}

	
}
