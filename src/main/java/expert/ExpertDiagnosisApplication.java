/*
 * Runs a model-based diagnosis, then scores which further observations would best tell the found
 * diagnoses apart. diagnoseModelFromString loads the model into the shared ExpertModeller and adds
 * the observations. It hands the combined model to a new ATMSEngine and turns the engine's
 * hypotheses into ExtendedDiagnosis objects through createDiagnoses, which also drops non-minimal
 * ones. The surviving diagnoses stay in diagnosesSet for the entropy methods to read later. So
 * setModeller and the public wrapper must be set first, and diagnoseModelFromString must run
 * before either entropy method. Each observation's score is the binary entropy of the share of
 * diagnoses whose fault-mode rules mention it.
 */
package expert;

import diagnosis.engines.ATMSEngine;
import diagnosis.engines.DiagnosisEngine;
import diagnosis.support.ExtendedDiagnosis;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import model.converter.ExpertModeller;
import model.converter.HornWrapper;
import model.data_structures.ModelFaultMode;
import model.data_structures.Rule;

/**
 * diagnosesSet holds the diagnoses of the latest diagnose call; each call starts from an empty set.
 */
public class ExpertDiagnosisApplication {

    private final static Logger LOGGER = Logger.getLogger(ExpertDiagnosisApplication.class.getName());
    /**
     * Stays null until a call gets past the observation check; the entropy methods use null to
     * detect that no diagnosis has run.
     */
    private DiagnosisEngine diagnosesengine;
    private ExpertModeller modeller;
    private Set<ExtendedDiagnosis> diagnosesSet = new HashSet<ExtendedDiagnosis>();
    /**
     * Must be set before diagnosing; its maps translate engine hypothesis names back to external
     * fault-mode names.
     */
    public HornWrapper wrapper;

    /**
     * Computes diagnoses for the given model and observations.
     *
     * @param model the model in string form
     * @param potentialobs the positive observations, at least one is required
     * @param selectedobs additional selected observations, may be null or empty
     * @return the minimal diagnoses as sets of failure modes, or null if none could be computed
     */
    public HashSet<HashSet<String>> diagnoseModelFromString(String model, HashSet<String> potentialobs, HashSet<String> selectedobs) {
        // Cleared first so diagnoses from an earlier call never feed this call's entropy scores.
        diagnosesSet.clear();
        if (potentialobs != null && potentialobs.size() >= 1) {

            ArrayList<String> observations = new ArrayList<String>(potentialobs);

            // The model must be set before addToModel combines it with the observations; if that
            // returns null, the method falls through to return null without logging.
            modeller.setModel(model);

            diagnosesengine = new ATMSEngine();
            String model2;

            // An empty selected set is passed as null, so addToModel gets the same argument for
            // null and empty input.
            if (selectedobs != null && selectedobs.size() > 0) {
                ArrayList<String> selected = new ArrayList<String>(selectedobs);
                model2 = modeller.addToModel(observations, selected);
            } else {
                model2 = modeller.addToModel(observations, null);

            }
            if (model2 != null) {
                // A false return and an empty diagnosis set are logged separately; both end in a
                // null result.
                if (!diagnosesengine.startComputation(model2, -1L)) {
                    LOGGER.log(Level.SEVERE, "{0}: Could not compute diagnoses \n", LOGGER.getName());
                } else if (diagnosesengine.getDiagnoses().size() < 1) {
                    LOGGER.log(Level.SEVERE, "{0}: Could not compute diagnoses. Please select different set of observations \n", LOGGER.getName());

                } else {
                    return createDiagnoses(diagnosesengine.getDiagnoses());
                }
            }
        } else {
            LOGGER.log(Level.SEVERE, "{0}: There has to be at least 1 positive observation \n", LOGGER.getName());

        }
        return null;
    }

    /**
     * Converts each engine hypothesis, a set of internal literal names, into an ExtendedDiagnosis
     * holding the matching ModelFaultMode objects. It then drops non-minimal diagnoses and returns
     * the rest as sets of modes. As a side effect, diagnosesSet ends up holding those same
     * diagnoses.
     */
    private HashSet<HashSet<String>> createDiagnoses(HashSet<HashSet<String>> hypotheses) {
        ArrayList<Set<String>> listFaults = new ArrayList<Set<String>>();
        TreeMap<Double, Set<ExtendedDiagnosis>> diagProb = new TreeMap<>();
        for (Set<String> failure : hypotheses) {
            Set<String> diagnosis = new HashSet<>();
            Set<ModelFaultMode> fmodes = new HashSet<>();

            // Every collection field gets an empty set before the literal loop fills them, so a
            // hypothesis with no FM literal still yields a usable diagnosis.
            ExtendedDiagnosis diag = new ExtendedDiagnosis();
            diag.setName("");
            diag.setFailuremodesString(new HashSet<String>());
            diag.setConditions(new HashSet<String>());
            diag.setDamage(new HashSet<String>());
            diag.setMaintenance_tasks(new HashSet<String>());

            for (String f : failure) {
                // Only literals containing FM are treated as fault modes; every other literal in
                // the hypothesis is skipped.
                if (f.contains("FM")) {
                    String f2;
                    // Literals the wrapper renamed are mapped back to their original hypothesis
                    // before the external-name lookup; the rest are used as they are.
                    if (wrapper.newhyp_to_hyp_map.get(f) != null) {
                        f2 = wrapper.newhyp_to_hyp_map.get(f);
                    } else {
                        f2 = f;
                    }

                    String name = wrapper.internal_to_external.get(f2);
                    ModelFaultMode fm = modeller.returnModelFaultModeByName(name);
                    // add returns false for a mode already seen, so a mode reached through two
                    // literals is recorded and named once. Names are joined with commas and lose
                    // their spaces, e.g. "Fan A" then "Belt B" gives "FanA,BeltB".
                    if (diagnosis.add(fm.getMode())) {
                        fmodes.add(fm);
                        if (diag.getName() != "") {
                            diag.setName(diag.getName().concat(",").concat(name).replace(" ", ""));
                        } else {
                            diag.setName(name.replace(" ", ""));
                        }

                        diag.getFailuremodes().add(fm.getMode());
                    }
                }
            }
            diag.setFailuremodesString(diagnosis);
            diag.setFaultmodes(fmodes);
            diagnosesSet.add(diag);
        }

        //remove non-minimal diagnoses
        ArrayList<ExtendedDiagnosis> tempdiagnoses = new ArrayList<>();
        tempdiagnoses.addAll(diagnosesSet);
        // The snapshot list keeps indices stable while entries are removed from diagnosesSet. A
        // diagnosis that was already removed is still compared against later ones.
        for (int t = 0; t < tempdiagnoses.size(); t++) {
            ExtendedDiagnosis n1 = tempdiagnoses.get(t);
            for (int k = t + 1; k < tempdiagnoses.size(); k++) {
                ExtendedDiagnosis n2 = tempdiagnoses.get(k);
                if (n1.subset(n2)) {
                    diagnosesSet.remove(n2);
                } else if (n2.subset(n1)) {
                    diagnosesSet.remove(n1);
                }
            }
        }

        // Each surviving diagnosis is returned as a fresh set of its modes, so two diagnoses with
        // equal mode sets collapse into one entry.
        HashSet<HashSet<String>> diagsOut = new HashSet<HashSet<String>>();
        for (ExtendedDiagnosis d : diagnosesSet) {
            HashSet<String> h = new HashSet<String>();
            h.addAll(d.getFailuremodes());
            diagsOut.add(h);
            listFaults.add(d.getFailuremodes());

            if (diagProb.containsKey(d.getProbability())) {
                diagProb.get(d.getProbability()).add(d);

            } else {
                Set<ExtendedDiagnosis> e = new HashSet<ExtendedDiagnosis>();
                e.add(d);
                diagProb.put(d.getProbability(), e);
            }
        }
        return diagsOut;

    }

    /**
     * Returns the discriminating observations according to entropy.
     *
     * @return set of candidate observations with the highest entropy value
     */
    public HashSet<String> getDiscriminatingObservations() {
        // A null engine means no call to diagnoseModelFromString has reached the engine yet.
        if (diagnosesengine != null) {
            HashSet<String> discriminatingObservations = new HashSet<String>();
            HashMap<String, Double> obsEntropy = computeObservationMap(diagnosesSet);
            // computeObservationMap returns an empty map when there are no diagnoses; this method
            // logs that case and returns null.
            if (obsEntropy != null && !obsEntropy.isEmpty()) {

                // Sorting ascending puts the maximum last, and every observation equal to it is
                // returned, so ties give several. E.g. scores {a:1.0, b:1.0, c:0.0} return {a, b}.
                ArrayList<Double> entropyValues = new ArrayList<Double>(obsEntropy.values());
                Collections.sort(entropyValues);
                Double highest = entropyValues.get(entropyValues.size() - 1);
                for (Map.Entry<String, Double> e : obsEntropy.entrySet()) {
                    if (e.getValue().compareTo(highest) == 0) {
                        discriminatingObservations.add(e.getKey());
                    }
                }
                return discriminatingObservations;
            } else {
                LOGGER.log(Level.SEVERE, "{0}: No discriminating observations available.\n", LOGGER.getName());
            }
        } else {
            LOGGER.log(Level.SEVERE, "{0}: Could not compute discriminating observations. Call diagnoseModel and then getDiscriminatingObservations\n", LOGGER.getName());
        }
        return null;
    }

    /**
     * Returns every observation's score rather than only the best ones. Unlike
     * getDiscriminatingObservations, it returns an empty map, not null, when there are no
     * diagnoses.
     */
    public HashMap<String, Double> getEntropyValuesForDiscriminatingObservations() {
        if (diagnosesengine != null) {

            HashMap<String, Double> obsEntropy = computeObservationMap(diagnosesSet);
            if (obsEntropy != null) {
                return obsEntropy;
            } else {
                LOGGER.log(Level.SEVERE, "{0}: No discriminating observations available.\n", LOGGER.getName());
            }
        } else {
            LOGGER.log(Level.SEVERE, "{0}: Could not compute discriminating observations. Call diagnoseModel and then getDiscriminatingObservations\n", LOGGER.getName());
        }
        return null;

    }

    /**
     * Scores each observation found in the rule heads by the binary entropy of the fraction of
     * diagnoses whose fault modes lead to it. Results lie between 0 and 1, and an even split
     * scores 1.
     */
    private HashMap<String, Double> computeObservationMap(Set<ExtendedDiagnosis> allDiagnoses) {
        HashMap<String, Double> obsEntropy = new HashMap<String, Double>();
        // With no diagnoses no observation splits anything, and p would be 0 / 0.
        if (allDiagnoses.isEmpty()) {
            return obsEntropy;
        }
        Collection<Set<Rule>> rules = modeller.fm_rule_mapping.values();
        HashSet<String> observations = new HashSet<String>();
        HashMap<String, HashSet<String>> rulesmap = new HashMap<String, HashSet<String>>();

        //collect all observations, grouped by rule body
        for (Iterator<Set<Rule>> it = rules.iterator(); it.hasNext();) {
            // Each rule is keyed by an element of its body, which is later matched against
            // fault-mode names. The elements parsed from its head become both candidate
            // observations and the set linked to that key; rules sharing a key merge their sets.
            for (Rule r : it.next()) {
                String ob = (String) r.getBody().toArray()[0];
                HashSet<String> hset = new HashSet<String>();
                if (rulesmap.containsKey(ob)) {
                    hset = rulesmap.get(ob);
                }
                String head = r.retrieveHead();
                HashSet<String> writeElements = new HashSet<String>();
                ExpertModeller.parse(head, writeElements);
                hset.addAll(writeElements);
                observations.addAll(writeElements);

                rulesmap.put(ob, hset);
            }

        }
        //for each extracted observation
        for (String val : observations) {
            Double probabilityNum = 0.0;
            // A diagnosis counts once, however many of its fault modes reach val.
            for (ExtendedDiagnosis fset : allDiagnoses) {

                boolean found = false;
                for (ModelFaultMode fm : fset.getFaultmodes()) {
                    String rel = fm.getName();
                    //find all rules that are related
                    for (Map.Entry<String, HashSet<String>> e : rulesmap.entrySet()) {
                        if (e.getKey().equals(rel)) {
                            if (e.getValue().contains(val)) {
                                found = true;
                            }
                        }
                    }
                }
                //count the diagnoses whose rules contain val
                if (found) {
                    probabilityNum++;
                }
            }
            //probability of val being true 
            Double entropy = probabilityNum / allDiagnoses.size();
            // A p of 0 or 1 is scored 0 directly, since 0·log(0) would make the formula NaN. E.g.
            // with 1 of 3 diagnoses, p = 1/3 and H = -(1/3·log2(1/3) + 2/3·log2(2/3)) ≈ 0.918; 1
            // of 2 gives 1.0.
            if (entropy != 0 && entropy != 1) {
                entropy = (-1 * ((entropy) * (Math.log(entropy) / Math.log(2)) + (1 - entropy) * (Math.log((1 - entropy)) / Math.log(2))));
                obsEntropy.put(val, entropy);
            } else {
                obsEntropy.put(val, 0.0);
            }
        }

        return obsEntropy;
    }

    /**
     * Must be called before diagnosing; this one modeller supplies the model, the fault-mode
     * lookup and the rule mapping used for entropy.
     */
    public void setModeller(ExpertModeller m) {
        this.modeller = m;
    }

}
