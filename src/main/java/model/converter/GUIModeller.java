/*
 * Builds a Horn model string for the reasoning-engine GUI from either a .txt model file or an
 * Excel failure-mode sheet. Registered listeners receive the model, effects, abc and pof sets and
 * errors as property-change events. createModel picks the path by file extension. The Excel path
 * replaces the static folmodel, which the static lookups and retrieveExtraInformation read
 * afterwards. checkModel instead parses a model string with LogicParser to derive effects and abc.
 * addToModel appends observations, mapped to internal names through hornwrapper's
 * internal_to_external map, to a copy of the stored model.
 */
package model.converter;

import diagnosis.compiler.LObject;
import diagnosis.compiler.LRule;
import diagnosis.compiler.LSentence;
import diagnosis.compiler.LogicParser;
import diagnosis.compiler.ParserErrorException;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import model.data_structures.APAFaultMode;
import model.data_structures.ModelFaultMode;
import model.data_structures.Rule;
import model.reader.ExcelReader;

import reasoning_engines.reasoning_engines_gui.ModelFileFilter;

import support.Tree;

/**
 *
 * Wrapper class to create Horn models from Input model which can be either an
 * .xls file or a model file. Additionaly the class provides methods to create
 * an input model for the reasoning engines.
 *
 *
 */
public class GUIModeller implements ModellingInterface {

    private static final Logger LOGGER = Logger.getLogger(GUIModeller.class.getName());
    /**
     * addToModel copies this text, so it must be set before that call.
     */
    protected String model;
    /**
     * Holds the last result of addToModel, which is the model plus its observation clauses.
     */
    private String internalModel;
    private String error;
    private ExcelReader excelReader;
    private Boolean enforceOSFDP = false;
    /**
     * Static: all instances and the static lookups share the model of the last Excel file read.
     * Before that, it is an empty model.
     */
    private static ExcelIntermediateModel folmodel = new ExcelIntermediateModel();
    /**
     * Delivers the "model", "error", "effects", "abc" and "pof" events to listeners added through
     * addPropertyChangeListener.
     */
    private PropertyChangeSupport changes = new PropertyChangeSupport(this);
    /**
     * These start empty; the setters replace a whole set rather than adding to it.
     */
    private Set<String> effects = new HashSet<String>();
    private Set<String> abc = new HashSet<String>();
    private Set<String> pof = new HashSet<String>();
    public HornWrapper hornwrapper = new HornWrapper();

    /**
     * Parses the given model string and sets the model, abc and
     * effects.
     *
     * @param modelString
     */
    public void checkModel(String modelString) {
        System.out.println("MODEL " + modelString);
        LogicParser parser = new LogicParser();
        try {
            // A false result from parseThrow is only logged, while a ParserErrorException sets the
            // error instead. In both cases model, effects and abc keep their previous values.
            if (parser.parseThrow(modelString)) {
                LSentence ergSentence = (LSentence) parser.result();
                System.out.println(" RESULT " + ergSentence.toString());
                HashMap<String, ArrayList<String>> hmtb = retrieveHeadToAntecedentMap(ergSentence);
                HashSet<String> hsabc = retrieveAggravatingBoundaryConditions(ergSentence);
                // Rules whose head prints as "false" do not yield an effect; every other head
                // does.
                hmtb.remove("false");
                HashSet<String> hseffects = new HashSet<String>();
                hseffects.addAll(hmtb.keySet());
                setModel(modelString);
                setEffects(hseffects);
                setAbc(hsabc);
            } else {

                LOGGER.log(Level.SEVERE, "LogicParser Error in {0}", LOGGER.getName());
            }
        } catch (ParserErrorException e) {
            setError(e.getMessage());
        }
    }

    /**
     * Collects the aggravating and damaging conditions of all fault modes of
     * the Excel model and sets them together with the effects.
     */
    private void displayObsAbc() {
        // These locals shadow the fields and reach them only through setAbc and setPof, which also
        // fire events.
        HashSet<String> abc = new HashSet<String>();
        HashSet<String> pof = new HashSet<String>();

        // Reads the static folmodel, so the result reflects the last Excel file read by any
        // instance.
        for (ModelFaultMode mod : folmodel.getFm_rule_mapping().keySet()) {
            if (mod.getAggrevatingConditions() != null) {
                for (String s : mod.getAggrevatingConditions()) {
                    abc.add(s);
                }
            }
            if (mod.getDamagingConditions() != null) {

                for (String s : mod.getDamagingConditions()) {
                    pof.add(s);
                }
            }
        }

        setAbc(abc);
        // Effects are taken as folmodel provides them, not derived from the rules.
        setEffects(folmodel.getEffects());
        setPof(pof);

    }

    private HashSet<String> retrieveAggravatingBoundaryConditions(LSentence ergSentence) {
        HashSet<String> hs = new HashSet<String>();
        LinkedList<LRule> llrules = ergSentence.rules;
        for (int i = 0; i < llrules.size(); i++) {
            LinkedList<LObject> rule = llrules.get(i).tail;
            for (LObject obj : rule) {
                String tmp = obj.toString();
                // This is a case-sensitive substring test: any antecedent whose text contains
                // "Environment" counts, wherever the word appears in it.
                if (tmp.contains("Environment")) {
                    hs.add(tmp);
                }
            }
        }
        return hs;
    }

    private HashMap<String, ArrayList<String>> retrieveHeadToAntecedentMap(LSentence ergSentence) {
        HashMap<String, ArrayList<String>> hs = new HashMap<String, ArrayList<String>>();
        LinkedList<LRule> llrules = ergSentence.rules;
        for (int i = 0; i < llrules.size(); i++) {
            String head = llrules.get(i).head.toString();
            // A head that occurs in several rules collects the antecedents of all of them in one
            // list, with repeats kept.
            if (!hs.containsKey(head)) {
                hs.put(head, new ArrayList<String>());
            }
            LinkedList<LObject> rule = llrules.get(i).tail;
            for (LObject obj : rule) {
                String tmp = obj.toString();
                hs.get(head).add(tmp);
            }
        }
        return hs;
    }

    /**
     * Chooses creation method based on file extension.
     *
     * @param inputFile File that will be used as a blueprint for the model
     * creation. Can either be an excel file or a text file (a file with .txt
     * extension is considered a text file).
     */
    @Override
    public boolean createModel(File inputFile) {
        LOGGER.log(Level.FINE, " {0}: Creating model", LOGGER.getName());
        if (inputFile != null) {
            LOGGER.log(Level.FINE, " {0}: File {1} chosen", new Object[]{LOGGER.getName(), inputFile.getName()});
            // Only an extension equal to "txt" selects the text path; every other file, whatever
            // its extension, is read as Excel.
            if (ModelFileFilter.getExtension(inputFile).equals("txt")) {
                LOGGER.log(Level.FINE, " {0}: Textfile", LOGGER.getName());
                model = openModelFromTextFile(inputFile);
                setModel(model);

            } else {
                LOGGER.log(Level.FINE, " {0}: Excelfile", LOGGER.getName());
                createModelFromExcel(inputFile);
                displayObsAbc();
            }
            // true only means a file was given; load failures are reported through setError and
            // the "error" event, not through this value.
            return true; // model is there, everything fine
        } else {
            LOGGER.log(Level.FINE, " {0}: No File Selected", LOGGER.getName());
            return false;
        }
    }

    /**
     * Creates a model from a text file. The text file must be of the format:
     * <component>_<mode>-><effect>.
     *
     * @param inputfile The textfile containing the model.
     * @return The new model.
     */
    protected String openModelFromTextFile(File inputfile) {
        
        BufferedReader reader = null;
        String line;
        Set<String> effects = new HashSet<String>();
        StringBuilder sb = new StringBuilder();

        try {
            reader = new BufferedReader(new FileReader(inputfile));
            while ((line = reader.readLine()) != null) {
                sb.append(line+"\n");
                // Each line must hold "->". The text after the first arrow (up to any second one),
                // with dots removed, is collected as an effect. A line without an arrow, a blank
                // one included, throws ArrayIndexOutOfBoundsException, which the catch turns into
                // an error and an empty model.
                effects.add(line.split("->")[1].replace(".",""));
                
            }

        } catch (Exception wtf) {
            wtf.printStackTrace();
            System.err.println("Could not load file " + inputfile);
            LOGGER.log(Level.SEVERE, "{1}: \n Could not load file :\n {0}", new Object[]{wtf, LOGGER.getName()});
            setError("Could not load file " + inputfile.getName());
            // createModel's text path then sets "" as the model.
            return "";
        } finally {
            // The reader is closed on both the normal and the failing path; a failure to close is
            // only logged.
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (Exception e) {
                System.err.println("Could not close file " + inputfile);
                LOGGER.log(Level.SEVERE, "{1}: \n Could not close file\n {0} \n", new Object[]{e, LOGGER.getName()});
            }
        }
        return sb.toString();
    }
    
    /**
     * addToModel method is called mainly to add observations (Postive and negative) to the Horn model. All automatic conversions are performed with help of internal to external maps.
     * @param pos_obs
     * @param neg_obs
     * @return 
     */
    public String addToModel(ArrayList<String> pos_obs, ArrayList<String> neg_obs) {
        // Matching here is exact and case-sensitive, and an observation with no internal name is
        // dropped without notice. Both lists must be non-null, and model must be set.
        ArrayList<String> pos_obsHorn = new ArrayList<String>();
        for (String e : pos_obs) {
            for (Map.Entry<String, String> entry : this.hornwrapper.internal_to_external.entrySet()) {
                if (entry.getValue().equals(e)) {
                    pos_obsHorn.add(entry.getKey());
                }
            }
        }
        ArrayList<String> neg_obsHorn = new ArrayList<String>();
            for (String e : neg_obs) {
            for (Map.Entry<String, String> entry : this.hornwrapper.internal_to_external.entrySet()) {
                if (entry.getValue().equals(e)) {
                    neg_obsHorn.add(entry.getKey());
                }
            }
        }
        StringBuilder sb = new StringBuilder(model);

        // Negative clauses come first, one "key->false." line each, then the positives as one
        // comma-joined clause. So neg {o2} and pos {o1,o3} append "o2->false.\no1,o3->explain.".
        for (int i = 0; i < neg_obsHorn.size(); i++) {
            sb.append(neg_obsHorn.get(i));
            sb.append("->false.\n");
        }

        for (int i = 0; i < pos_obsHorn.size(); i++) {
            sb.append(pos_obsHorn.get(i));
            if (i < pos_obsHorn.size() - 1) {
                sb.append(",");
            }
        }

        // "->explain." is appended even when there are no positives, which leaves a bare
        // "->explain." clause.
        sb.append("->explain.");
        internalModel = sb.toString();
        return internalModel;

    }

    /**
     * Parses and converts the input from the failure modes sheet to a Horn
     * model. The string is saved in the model variable.
     *
     * @param inputfile
     */
    protected void createModelFromExcel(File inputfile) {
        try {
            excelReader = new ExcelReader();
            ArrayList<Tree> excelspreadsheet = excelReader.readFile(inputfile);

            if (excelspreadsheet != null) {
                // Only the first Tree returned by readFile is turned into rows.
                ArrayList<ArrayList<String>> sheetRows = excelspreadsheet.get(0).toListData();
                // folmodel is replaced before createModel runs, so if that call throws, the static
                // lookups see the new instance rather than the previous file's model.
                folmodel = new ExcelIntermediateModel();
                String xlsxModel = folmodel.createModel(sheetRows, false);
                System.out.println("XLSXMODEL : " +xlsxModel);
                // The Horn model is built from getModelFaultModes; the returned xlsxModel string
                // is only printed.
                String hornModel = hornwrapper.transformToHornModel(folmodel.getModelFaultModes());
                System.out.println("hornmodel : " +hornModel);
                setModel(hornModel);
                
            } else {
                setError("Error occured while creating model from xls");
            }
        } catch (Exception e) {
            // Every exception is caught here, so createModel still returns true; the message
            // reaches listeners through setError.
            e.printStackTrace();
            setError("Error occured while creating model from xls: " + e.getMessage());
        }

    }
    public static ModelFaultMode returnModelFaultModeByName(String name){
	// Static, so it reads the shared folmodel. Spaces are removed from the argument before the
	// exact name comparison; the first match is returned, or null.
	for (ModelFaultMode md : folmodel.getFm_rule_mapping().keySet()) {
		if (md.getName().equals(name.replace(" ",""))) {
			return md;
		}
	}
	return null;
}
    public static  Collection<Set<Rule>> retrieveOriginalRules() {
		// Returns the rules of every fault mode in the last Excel model, as the mapping's values
		// collection.
		return folmodel.getFm_rule_mapping().values() ;
	}
    
    public Set<APAFaultMode> returnFailureModeByModelFaultMode(ModelFaultMode mdfm){
		  // Matches by name rather than by equals, so any ModelFaultMode with the same name finds
		  // these failure modes; the result is null when no name matches.
		  Map<ModelFaultMode, Set<APAFaultMode>> fp = folmodel.getFailure_mode_mapping();
		  for(ModelFaultMode mode : fp.keySet()){
			  if(mode.getName().equals(mdfm.getName())){
				  return fp.get(mode);
			  }
		  }
		  return null;
	}
  /**
   * 
   * We retrieve the maps from this class to separate the Model with the other input files.
   * @param result names of the diagnosed fault modes
   * @return one row of failure mode details per matching failure mode, "-" for missing values
   */
  public static ArrayList<ArrayList<String>> retrieveExtraInformation(Set<String> result) {
	    // Each row has 15 columns in fixed order: name, location, root-cause effect chain,
	    // damaging conditions, aggravating conditions, observables, state indicators, maintenance
	    // interval, maintenance task, part inspection, configurations, scope of replacement, the
	    // two package fields, and last the fault-mode name. Code reading the columns by index
	    // depends on this order.
	    ArrayList<ArrayList<String>> objects = new ArrayList<ArrayList<String>>();
	    for(String diagn : result){
	    	// Spaces are stripped because generated fault-mode names contain none, so a name typed
	    	// with spaces still matches.
	    	diagn = diagn.replace(" ", "");
	    	for(Map.Entry<ModelFaultMode, Set<APAFaultMode>> entry : folmodel.getFailure_mode_mapping().entrySet()){
	    		if(entry.getKey().getName().equals(diagn)){
	    			// One row per APAFaultMode: a fault mode mapped to three failure modes gives
	    			// three rows, and an unknown name gives none.
	    			for(APAFaultMode failureMode : entry.getValue()){
	    				ArrayList<String> tmp = new ArrayList<String>();
	    				if (failureMode.getName() != null) {
	    					tmp.add(failureMode.getName());
	    				} else {
	    					tmp.add("-");
	    				}
	    				
	    				if (failureMode.getLocation() != null) {
	    					tmp.add(failureMode.getLocation());
	    				} else {
	    					tmp.add("-");
	    				}
	    				
	    				if (failureMode.getRootCauseEffectChain() != null) {
	    					tmp.add(failureMode.getRootCauseEffectChain());
	    				} else {
	    					tmp.add("-");
	    				}
	    				
	    				if (failureMode.getDamagingConditions() != null) {
	    					tmp.add(failureMode.getDamagingConditions());
	    				} else {
	    					tmp.add("-");
	    				}
	    				
	    				if (failureMode.getAggrevatingConditions() != null) {
	    					tmp.add(failureMode.getAggrevatingConditions());
	    				} else {
	    					tmp.add("-");
	    				}
	    				
	    				if (failureMode.getObservables() != null) {
	    					tmp.add(failureMode.getObservables());
	    				} else {
	    					tmp.add("-");
	    				}
	    				
	    				if (failureMode.getStateIndicators() != null) {
	    					tmp.add(failureMode.getStateIndicators());
	    				} else {
	    					tmp.add("-");
	    				}

	    				if (failureMode.getMaintenanceIntervall() != null) {
	    					tmp.add(failureMode.getMaintenanceIntervall());
	    				} else {
	    					tmp.add("-");
	    				}
	    				
	    				if (failureMode.getMaintenanceTask() != null) {
	    					tmp.add(failureMode.getMaintenanceTask());
	    				} else {
	    					tmp.add("-");
	    				}

	    				if (failureMode.getPartInspection() != null) {
	    					tmp.add(failureMode.getPartInspection());
	    				} else {
	    					tmp.add("-");
	    				}

	    				if (failureMode.getConfigurations() != null) {
	    					tmp.add(failureMode.getConfigurations());
	    				} else {
	    					tmp.add("-");
	    				}
	    				
	    				if (failureMode.getScopeOfReplacement() != null) {
	    					tmp.add(failureMode.getScopeOfReplacement());
	    				} else {
	    					tmp.add("-");
	    				}
	    				
	    				if (failureMode.getAnalysisPackage() != null) {
	    					tmp.add(failureMode.getAnalysisPackage());
	    				} else {
	    					tmp.add("-");
	    				}

	    				if (failureMode.getENLIGHTPackage() != null) {
	    					tmp.add(failureMode.getENLIGHTPackage());
	    				} else {
	    					tmp.add("-");
	    				}
	    				tmp.add(entry.getKey().getName());
	    				objects.add(tmp);
	    			}
	    		}
	    	}
	    }
	return objects;
}


    /**
     * Sets the model
     *
     * @param model Value of the new model
     */
    public void setModel(String model) {
        this.model = model;
        // The old value is passed as null, so PropertyChangeSupport fires on every call, even when
        // the model text has not changed.
        changes.firePropertyChange("model", null, this.model);
    }

    /**
     * Returns the model.
     *
     * @return
     */
    @Override
    public String getModel() {
        return model;
    }

    /**
     * Adds a listener for changes
     *
     * @param pcl
     */
    public void addPropertyChangeListener(PropertyChangeListener pcl) {
        changes.addPropertyChangeListener(pcl);
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        // With "" as the old value, an error of "" fires no event, because equal non-null values
        // are suppressed; any other value, null included, fires.
        String old = "";
        this.error = error;
        LOGGER.log(Level.SEVERE, "Error in {1}: {0}", new Object[]{this.error, LOGGER.getName()});
        System.err.println("Error: " + error);
        changes.firePropertyChange("error", old, this.error);
    }

    public Set<String> getEffects() {
        return effects;
    }

    public void setEffects(Set<String> effects) {
        this.effects = effects;
        // As in setModel, the null old value makes every call fire; listeners receive the same set
        // object the field now holds.
        changes.firePropertyChange("effects", null, this.effects);
    }

    public Set<String> getAbc() {
        return abc;
    }

    public void setAbc(Set<String> abc) {
        this.abc = abc;
        changes.firePropertyChange("abc", null, this.abc);
    }

    public Set<String> getPof() {
        return pof;
    }

    public void setPof(Set<String> pof) {
        this.pof = pof;
        changes.firePropertyChange("pof", null, this.pof);
    }

    public Boolean getEnforceOSFDP() {
        return enforceOSFDP;
    }

    public void setEnforceOSFDP(Boolean enforceOSFDP) {
        this.enforceOSFDP = enforceOSFDP;
    }
    
    public Set<ModelFaultMode> returnModelFaultModes(){
    	// These keys come from the failure-mode mapping, not from fm_rule_mapping, which
    	// returnModelFaultModeByName searches.
    	return folmodel.getFailure_mode_mapping().keySet();
    }

}
