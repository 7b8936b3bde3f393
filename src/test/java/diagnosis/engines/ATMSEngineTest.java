/*
 * Exercises the ATMS engine through its public calls: diagnoses from Horn text and from a file,
 * negative observations, parse errors, time limits and label minimality. A separate test checks
 * the parser's error messages and its print-back of rules. set and sets build the expected sets,
 * and diagnose runs one computation without negatives or time limit.
 */
package diagnosis.engines;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.*;

import diagnosis.compiler.LogicParser;
import diagnosis.compiler.ParserErrorException;

import org.junit.Test;

public class ATMSEngineTest {

    static HashSet<String> set(String... s) {
        return new HashSet<>(Arrays.asList(s));
    }

    /**
     * Each group splits on commas, e.g. sets("a,b", "c") gives {{a,b},{c}}.
     */
    static HashSet<HashSet<String>> sets(String... groups) {
        HashSet<HashSet<String>> result = new HashSet<>();
        for (String g : groups) {
            result.add(set(g.split(",")));
        }
        return result;
    }

    /**
     * A limit of -1 means none; the assertion shows the engine's error message when the run fails.
     */
    static HashSet<HashSet<String>> diagnose(String text, String... observations) {
        ATMSEngine engine = new ATMSEngine();
        assertTrue(engine.getError(), engine.startComputation(text, set(observations), null, -1));
        return engine.getDiagnoses();
    }

    @Test
    public void diagnosesHornText() {
        ATMSEngine engine = new ATMSEngine();
        assertTrue(engine.startComputation("A->x. B->x. B->y.", set("x"), null, -1));
        assertEquals(sets("A", "B"), engine.getDiagnoses());
        assertEquals(2, engine.getDiag().size());
        // x holds under both diagnoses, so p = 2/2 = 1 and its entropy is 0.0. y holds only under
        // B, so p = 1/2 and its entropy is 1.0.
        assertEquals(Map.of("x", 0.0, "y", 1.0), engine.retrieveNextBestObservation());
        assertTrue(engine.getStats().endsWith(",2,2,0,0,0,4,"));

        // The same engine is reused; the negative y rules out B and leaves A.
        assertTrue(engine.startComputation("A->x. B->x. B->y.", set("x"), set("y"), -1));
        assertEquals(sets("A"), engine.getDiagnoses());
        assertEquals(1, engine.getDiag().size());

        engine = new ATMSEngine();
        assertTrue(engine.startComputation("A->x. B->x. x->explain.", -1));
        assertEquals(sets("A", "B"), engine.getDiagnoses());

        // After atom x the parser needs '.', and the space at 4 is skipped, so the error points at
        // 'B' at 5.
        assertFalse(engine.startComputation("A->x B->x.", set("x"), null, -1));
        assertTrue(engine.getError(), engine.getError().contains("Expected '.' but found 'B' at position 5"));
    }

    @Test
    public void diagnosesModelFile() throws Exception {
        File file = File.createTempFile("model", ".txt");
        file.deleteOnExit();
        // Spaces and a line break inside rules are accepted. Hyp_0_FM1 also implies heat, so the
        // negative heat leaves only the pump fault mode.
        Files.writeString(file.toPath(), "FaultMode(pump,Pump_1)->noise .\nHyp_0_FM1-> noise .\nHyp_0_FM1->\n  heat.\n");
        ATMSEngine engine = new ATMSEngine();
        assertTrue(engine.startComputation(file, set("noise"), set("heat"), -1));
        assertEquals(Set.of(Set.of("FaultMode(pump,Pump_1)")), engine.getDiagnoses());
        assertFalse(engine.startComputation(file, set("no ise"), null, -1));
        assertTrue(engine.getError(), engine.getError().contains("Expected '->' but found 'i'"));
    }

    /**
     * Each x_i has the two environments {a_i} and {b_i}, so a rule needing all twenty of them
     * combines 2^20 environments. That takes far longer than the 50 ms limits below.
     */
    static String exponentialModel() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 20; i++) {
            sb.append("a" + i + "->x" + i + ". b" + i + "->x" + i + ".\n");
        }
        return sb.toString();
    }

    /**
     * Matches the worker thread that ATMSTimedInterface names "ATMS label computation".
     */
    static boolean labelThreadAlive() {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().startsWith("ATMS") && t.isAlive())
                return true;
        }
        return false;
    }

    @Test(timeout = 30000)
    public void timeLimitStopsTheComputation() throws Exception {
        HashSet<String> observations = new HashSet<>();
        StringBuilder explain = new StringBuilder();
        for (int i = 0; i < 20; i++) {
            observations.add("x" + i);
            explain.append(i == 0 ? "" : ",").append("x" + i);
        }
        ATMSEngine engine = new ATMSEngine();
        assertFalse(engine.startComputation(exponentialModel(), observations, null, 50));
        assertTrue(engine.isTimeout());
        assertEquals("Timeout ATMS", engine.getError());

        engine = new ATMSEngine();
        assertFalse(engine.startComputation(exponentialModel() + explain + "->explain.", 50));
        assertTrue(engine.isTimeout());
        // After a timeout the same engine still succeeds on a small model, and the timeout flag is
        // cleared.
        assertTrue(engine.startComputation("A->x. x->explain.", 50));
        assertFalse(engine.isTimeout());
        assertTrue(engine.getStats(), engine.getStats().endsWith(",1,1,0,0,0,2,"));

        // Waits up to 100 × 50 ms = 5 s for the interrupted workers to notice cancellation and
        // end.
        for (int i = 0; i < 100 && labelThreadAlive(); i++) {
            Thread.sleep(50);
        }
        assertFalse(labelThreadAlive());
    }

    @Test
    public void labelsAreMinimalAndFreeOfNogoods() {
        // minimality: {a,b} is dropped beside {a}
        assertEquals(sets("a"), diagnose("a->x. a,b->x.", "x"));
        // a nogood found after the labels that hold it still removes them
        assertEquals(sets("b"), diagnose("a->x. b->x. x->y. y->z. c->false. a->c.", "z"));
        // cyclic rules end
        assertEquals(sets("c"), diagnose("a->b. b->a. c->a.", "b"));
        // a fact holds in the empty environment
        assertEquals(sets("A"), diagnose("->f. f,A->x.", "x"));
    }

    @Test
    public void parserReportsWhatItExpectedAndWhere() throws Exception {
        LogicParser parser = new LogicParser();
        try {
            // Offsets: "a,b->c." ends at 6 and the newline is at 7, d is at 8 and the space at 9.
            // So '->' is expected where 'e' stands at 10.
            parser.parseThrow("a,b->c.\nd e->f.");
            fail();
        } catch (ParserErrorException e) {
            assertEquals(10, e.position);
            assertEquals("Expected '->' but found 'e' at position 10", e.getMessage());
        }
        // After the comma an argument atom is required, but '-' follows.
        assertFalse(parser.parse("a(x,->b."));
        assertTrue(parser.errorMessage(), parser.errorMessage().contains("Expected an atom but found '-'"));
        // The final '.' is missing, so the error reports end of text.
        assertFalse(parser.parse("a->b"));
        assertTrue(parser.errorMessage().contains("end of text"));
        assertFalse(parser.parseFile("/nonexistent/model.txt"));

        // Whitespace around tokens is dropped when printing, and the fact prints with an empty
        // body.
        assertTrue(parser.parse(" FaultMode( pump , Pump_1 ),b -> c .\n->explain."));
        String printed = parser.result().toString();
        assertEquals("FaultMode(pump,Pump_1),b->c.\n->explain.\n", printed);
        assertTrue(parser.parse(""));
        assertEquals("", parser.result().toString());
    }
}
