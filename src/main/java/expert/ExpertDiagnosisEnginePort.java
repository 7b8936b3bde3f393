/*
 * Entry point that turns a map of named condition expressions into diagnoses plus a score for each
 * further observation. computeDiagnoses builds a fresh ExpertModeller from the map and wires its
 * HornWrapper, and the modeller itself, into a new ExpertDiagnosisApplication. It then runs the
 * diagnosis and pairs the result with each observation's entropy. Only the last modeller is kept
 * between calls.
 */
package expert;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import model.converter.EXPERTModellingException;
import model.converter.ExpertModeller;

public class ExpertDiagnosisEnginePort {

    private final static Logger LOGGER = Logger.getLogger(ExpertDiagnosisEnginePort.class.getName());
    private ExpertModeller modeller;

    public DiagnosisResult computeDiagnoses(Map<String, String> model, Set<String> observations, Set<String> symptoms) throws EXPERTModellingException {
        modeller = new ExpertModeller();
        // Modelling errors reach the caller unchanged.
        try {
            modeller.createModelFromMap(model);
        } catch (EXPERTModellingException ex) {
            throw ex;
        }

        ExpertDiagnosisApplication expert = new ExpertDiagnosisApplication();
        // Both wiring steps must come before diagnoseModelFromString, which reads the wrapper and
        // the modeller while building diagnoses.
        expert.wrapper = modeller.hornwrapper;
        expert.setModeller(modeller);
        // observations become the required positive observations and symptoms the optional
        // selected ones; both are copied into new HashSets, so neither argument may be null.
        HashSet<HashSet<String>> diagnosesSets = expert.diagnoseModelFromString(modeller.getModel(), new HashSet<String>(observations), new HashSet<String>(symptoms));
        // A null here covers no observations, a failed computation and an empty diagnosis set
        // alike.
        if (diagnosesSets == null) {
            return null;
        }

        // Takes the full score map, not only the highest-scoring observations.
        HashMap<String, Double> recommendations = expert.getEntropyValuesForDiscriminatingObservations();

        return new DiagnosisResult(diagnosesSets, recommendations);

    }

    /**
     * Sample run over three conditions with one observation and no symptoms; prints the diagnoses
     * and the entropy of each observation.
     */
    public static void main(String[] args) {
        HashSet<String> selectedobs = new HashSet<String>();
        selectedobs.add("P_ELEC_EMACHSTAT_OUT_VAL(L,SPEC)");
        // Left empty, so addToModel receives null for the selected observations.
        HashSet<String> symptoms = new HashSet<String>();
        Map<String, String> modelToString = new HashMap<String, String>();
        String condition1 = "A_1";

        // Each condition combines parameterised literals with AND and OR, and the map key names
        // the condition.
        String cAsString = "(P_ELEC_EMACHSTAT_OUT_VAL(L,SPEC) OR I_DELTA_WIREWIND_NULL_MAX(H,SPEC)) AND (SP_ABRASION_SURFC_WIREWIND_VAL(H,SPEC) OR SP_DAMAGE_SURFC_WIREWIND_VAL(H,SPEC) OR XL_NULL_CONEL_WIREWIND_VAL(L,SPEC) OR I_NULL_CONEL_WIREWIND_VAL(H,SPEC))";

        String condition2 = "A_2";

        String cTemp = "(I_AMP_CONV_IN_MEAN(H,SPEC) OR P_ELEC_CONV_NULL_VAL(L,SPEC) OR U_NULL_DC_CONV_VAL(H,SPEC)) AND (SP_STAIN_SURFACE_CONV_VAL(H,SPEC)"
                + " OR SP_DAMAGE_SURFACE_CONV_VAL(H,SPEC))";

        String condition3 = "A_3";

        String cAsString3 = "P_ELEC_EMACHSTAT_OUT_VAL(L,SPEC) OR I_DELTA_WIREWIND_NULL_MAX(H,SPEC)";

        modelToString.put(condition1, cAsString);
        modelToString.put(condition2, cTemp);
        modelToString.put(condition3, cAsString3);

        ExpertDiagnosisEnginePort port = new ExpertDiagnosisEnginePort();
        try {
            DiagnosisResult result = port.computeDiagnoses(modelToString, selectedobs, symptoms);
            System.out.println("Diagnoses: " + result.getDiagnoses());
            System.out.println("Next best observations: " + result.getNext_best_indicator());
        } catch (EXPERTModellingException ex) {
            ex.printStackTrace();
        }

    }
}
