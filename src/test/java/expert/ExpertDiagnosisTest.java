/*
 * Builds small fault-mode maps, where each id maps to an AND/OR expression over observation atoms,
 * and passes them with present and absent observation sets to the diagnosis port or application.
 * The tests then check the returned single-fault diagnoses, the per-observation scores and the
 * discriminating observations. sample() returns a fresh map on every call, so no test can alter
 * another's model.
 */
package expert;

import static org.junit.Assert.*;

import java.util.*;

import model.converter.EXPERTModellingException;
import model.converter.ExpertModeller;

import org.junit.Test;

public class ExpertDiagnosisTest {

    static final String OUT = "P_ELEC_EMACHSTAT_OUT_VAL(L,SPEC)";
    /**
     * The four alternatives of A_1's second conjunct; A_3 lacks them, so only these atoms can tell
     * A_1 and A_3 apart.
     */
    static final List<String> PARTS = Arrays.asList("SP_ABRASION_SURFC_WIREWIND_VAL(H,SPEC)", "SP_DAMAGE_SURFC_WIREWIND_VAL(H,SPEC)",
            "XL_NULL_CONEL_WIREWIND_VAL(L,SPEC)", "I_NULL_CONEL_WIREWIND_VAL(H,SPEC)");

    static Map<String, String> sample() {
        Map<String, String> m = new HashMap<>();
        m.put("A_1", "(" + OUT + " OR I_DELTA_WIREWIND_NULL_MAX(H,SPEC)) AND (" + String.join(" OR ", PARTS) + ")");
        m.put("A_2", "(I_AMP_CONV_IN_MEAN(H,SPEC) OR P_ELEC_CONV_NULL_VAL(L,SPEC) OR U_NULL_DC_CONV_VAL(H,SPEC)) AND (SP_STAIN_SURFACE_CONV_VAL(H,SPEC) OR SP_DAMAGE_SURFACE_CONV_VAL(H,SPEC))");
        m.put("A_3", OUT + " OR I_DELTA_WIREWIND_NULL_MAX(H,SPEC)");
        return m;
    }

    /**
     * Each argument becomes one inner set, split on commas: sets("A_1", "A_3") is two single-fault
     * diagnoses, while sets("A_1,A_3") would be one two-fault diagnosis.
     */
    static Set<Set<String>> sets(String... groups) {
        Set<Set<String>> result = new HashSet<>();
        for (String g : groups) {
            result.add(new HashSet<>(Arrays.asList(g.split(","))));
        }
        return result;
    }

    static HashSet<String> set(String... s) {
        return new HashSet<>(Arrays.asList(s));
    }

    @Test
    public void diagnosesTheSampleAndScoresItsObservations() throws Exception {
        DiagnosisResult r = new ExpertDiagnosisEnginePort().computeDiagnoses(sample(), set(OUT), set());
        assertEquals(sets("A_1", "A_3"), r.getDiagnoses());
        // Every distinct atom of the model is scored, not only those near the diagnoses: A_1 has 6
        // atoms, A_2 adds 5 and A_3 repeats two of A_1's, giving 11.
        assertEquals(11, r.getNext_best_indicator().size());
        for (Map.Entry<String, Double> e : r.getNext_best_indicator().entrySet()) {
            assertEquals(e.getKey(), PARTS.contains(e.getKey()) ? 1.0 : 0.0, e.getValue(), 1e-9);
        }
    }

    @Test
    public void symptomsRuleOutFaultModes() throws Exception {
        Map<String, String> m = new HashMap<>();
        m.put("B_1", "X AND Y");
        m.put("C_2", "X");
        ExpertDiagnosisEnginePort port = new ExpertDiagnosisEnginePort();
        // Y listed as absent rules out B_1, which needs X AND Y; an observation absent from the
        // model, or no observation at all, yields null.
        assertEquals(sets("B_1", "C_2"), port.computeDiagnoses(m, set("X"), set()).getDiagnoses());
        assertEquals(sets("C_2"), port.computeDiagnoses(m, set("X"), set("Y")).getDiagnoses());
        assertNull(port.computeDiagnoses(m, set("Z"), set()));
        assertNull(port.computeDiagnoses(m, set(), set()));

        // grouped plain atoms, and an effect name inside another one
        m = Map.of("B_1", "(X OR Y) AND Z", "C_2", "X AND YX");
        // Atoms are matched whole: Y satisfies B_1 through X OR Y but not C_2, whose atom YX
        // merely contains Y.
        assertEquals(sets("B_1"), port.computeDiagnoses(m, set("Y"), set()).getDiagnoses());
        assertEquals(sets("C_2"), port.computeDiagnoses(m, set("YX"), set()).getDiagnoses());
    }

    @Test
    public void nullAtomNamesItsFaultMode() {
        Map<String, String> m = new HashMap<>();
        m.put("D_7", "X OR null");
        try {
            // The atom null makes this throw, and the message carries the part of the key after
            // the underscore.
            new ExpertDiagnosisEnginePort().computeDiagnoses(m, set("X"), set());
            fail();
        } catch (EXPERTModellingException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("Failure Mode Id:7"));
        }
    }

    @Test
    public void iterativeDiagnosisNarrowsDown() throws Exception {
        ExpertModeller modeller = new ExpertModeller();
        modeller.createModelFromMap(sample());
        ExpertDiagnosisApplication app = new ExpertDiagnosisApplication();
        // The application reads the modeller's wrapper, so both assignments come before any
        // diagnosis; until then both observation queries return null.
        app.wrapper = modeller.hornwrapper;
        app.setModeller(modeller);
        assertNull(app.getDiscriminatingObservations());
        assertNull(app.getEntropyValuesForDiscriminatingObservations());

        assertEquals(sets("A_1", "A_3"), app.diagnoseModelFromString(modeller.getModel(), set(OUT), null));
        assertEquals(new HashSet<>(PARTS), app.getDiscriminatingObservations());
        // Also observing the first PARTS atom leaves only A_1, the one fault mode that contains
        // it.
        assertEquals(sets("A_1"), app.diagnoseModelFromString(modeller.getModel(), set(OUT, PARTS.get(0)), null));
    }
}
