/*
 * Checks the converters that turn text rules, id-to-expression maps and spreadsheets into Horn
 * model text, then runs that text through ATMSEngine. Temp-file helpers supply the inputs.
 * Hypothesis ids in the engine's diagnoses are led back through HornWrapper's newhyp_to_hyp_map
 * and internal_to_external to fault mode names. Each test builds its own modeller and engine. The
 * spreadsheet test still reads its results through static GUIModeller methods.
 */
package model.converter;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.*;

import diagnosis.engines.ATMSEngine;
import model.data_structures.ModelFaultMode;
import model.logic.CRule;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.Test;

public class ModellerTest {

    /**
     * The file is removed when the JVM exits; the tests use a .txt suffix for rule text and .xls
     * for spreadsheet input.
     */
    static File file(String suffix, String content) throws Exception {
        File f = File.createTempFile("model", suffix);
        f.deleteOnExit();
        Files.writeString(f.toPath(), content);
        return f;
    }

    @Test
    public void expertModellerBuildsAtmsModelFromMap() throws Exception {
        ExpertModeller modeller = new ExpertModeller();
        Map<String, String> map = new HashMap<>();
        map.put("B_1", "X AND Y");
        map.put("C_2", "X OR\nZ");
        modeller.createModelFromMap(map);
        HornWrapper w = modeller.hornwrapper;
        // The name joins the lower-cased part of the key before the underscore with the key;
        // effects come back lower-cased, but parse keeps the atoms' case.
        ModelFaultMode b = modeller.returnModelFaultModeByName("FaultMode(b, B_1)");
        assertEquals("B_1", b.getMode());
        assertEquals(Set.of("x", "y"), b.getEffects());
        assertEquals(Set.of("X", "Y"), ExpertModeller.parse("X AND Y", new HashSet<>()));

        String eX = key(w, "x"), eY = key(w, "y");
        // The present X is added as its internal key -> explain and the absent Y as its internal
        // key -> false, appended after the unchanged base model.
        String model = modeller.addToModel(new ArrayList<>(List.of("X")), new ArrayList<>(List.of("Y")));
        assertTrue(model, model.startsWith(modeller.getModel()));
        assertTrue(model, model.endsWith(eX + "->explain." + eY + "->false.\n"));
        // An observation the model does not contain makes addToModel return null.
        assertNull(modeller.addToModel(new ArrayList<>(List.of("W")), null));
        ExpertModeller empty = new ExpertModeller();
        empty.createModelFromMap(new HashMap<>());
        assertEquals("", empty.getModel());

        ATMSEngine engine = new ATMSEngine();
        assertTrue(engine.startComputation(model, -1));
        // X present and Y absent rule out B_1 (X AND Y), so only C_2 stays; names read back here
        // have no space after the comma.
        assertEquals(Set.of("FaultMode(c,C_2)"), names(engine, w));
    }

    /** The diagnosed Hyp/FM ids led back to fault mode names. */
    static Set<String> names(ATMSEngine engine, HornWrapper w) {
        Set<String> names = new HashSet<>();
        for (HashSet<String> d : engine.getDiagnoses()) {
            for (String h : d) {
                // Ids made by splitting a rule are mapped back to their source hypothesis; ids
                // that were never split are missing from that map and kept as they are.
                names.add(w.internal_to_external.get(w.newhyp_to_hyp_map.getOrDefault(h, h)));
            }
        }
        return names;
    }

    /**
     * Linear reverse lookup that returns the first key whose value matches, or null when none
     * does.
     */
    static String key(HornWrapper w, String external) {
        for (Map.Entry<String, String> e : w.internal_to_external.entrySet()) {
            if (e.getValue().equals(external))
                return e.getKey();
        }
        return null;
    }

    @Test
    public void hornWrapperSplitsConjunctionsIntoHypotheses() throws Exception {
        HornWrapper w = new HornWrapper();
        CRule rule = w.getCRuleforRule("H->(a AND b) OR c");
        assertEquals(2, rule.consequence.size());
        String atms = w.retrieveHornModel("H->(a AND b) OR c.").replace(" ", "");
        // Each disjunct gets its own hypothesis Hyp_i_H implying every atom of that disjunct;
        // spaces are stripped, so spacing is not part of the check.
        assertEquals("Hyp_0_H->a.\nHyp_0_H->b.\nHyp_1_H->c.\n", atms);
        assertEquals("H", w.newhyp_to_hyp_map.get("Hyp_1_H"));
        try {
            // A dangling AND throws, and the message shows the rule with AND written as &.
            w.retrieveHornModel("H->a AND.");
            fail();
        } catch (EXPERTModellingException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("H->a &"));
        }
    }

    @Test
    public void guiModellerReadsTextModel() throws Exception {
        GUIModeller modeller = new GUIModeller();
        List<String> errors = new ArrayList<>();
        // Errors arrive as property change events named error, so they are collected in order.
        modeller.addPropertyChangeListener(e -> {
            if (e.getPropertyName().equals("error"))
                errors.add((String) e.getNewValue());
        });
        assertTrue(modeller.createModel(file(".txt", "pump_leak->noise.\nvalve_Environment,valve_stuck->noise.\nnoise,heat->false.")));
        modeller.checkModel(modeller.getModel());
        assertEquals(Set.of("noise"), modeller.getEffects());
        // Only noise is an effect, because heat appears solely in the rule leading to false.
        assertEquals(Set.of("valve_Environment"), modeller.getAbc());
        ATMSEngine engine = new ATMSEngine();
        assertTrue(engine.startComputation(modeller.getModel(), new HashSet<>(Set.of("noise")), null, -1));
        assertEquals(Set.of(Set.of("pump_leak"), Set.of("valve_Environment", "valve_stuck")), engine.getDiagnoses());

        modeller.checkModel("a->b.\nc d->e.");
        // The position counts over the whole text, newline included: a->b. takes 0 to 4, the
        // newline 5, c 6, the space 7 and d 8; the bad text also leaves the effects as they were.
        assertEquals(List.of("Expected '->' but found 'd' at position 8"), errors);
        assertEquals(Set.of("noise"), modeller.getEffects());

        File bad = file(".txt", "a->b.\nno rule here\n");
        // A line that is not a rule still returns true but leaves the model empty and sends a
        // second error.
        assertTrue(modeller.createModel(bad));
        assertEquals("", modeller.getModel());
        assertEquals("Could not load file " + bad.getName(), errors.get(1));
    }

    @Test
    public void guiModellerReadsSpreadsheet() throws Exception {
        GUIModeller modeller = new GUIModeller();
        // An unreadable workbook still returns true; the failure shows only through getError.
        assertTrue(modeller.createModel(file(".xls", "not a workbook")));
        assertEquals("Error occured while creating model from xls", modeller.getError());

        // Column 3 feeds getPof, column 4 getAbc and column 5 the effects. The two Winding short
        // rows form one fault mode with two failure modes, and the row with an empty name adds no
        // fault mode.
        assertTrue(modeller.createModel(xlsx(new String[][]{
                {"Name", "Location", "Chain", "Damaging", "Aggravating", "Observables"},
                {"Winding short", "Motor", "Heat", "overload,heat", "humidity", "Smell AND Noise", "", "", "rewind"},
                {"Winding short", "Motor", "Age"},
                {"Bearing wear", "Pump", null, null, "dust", "Noise OR Vibration"},
                {"", "Pump", "no name"}})));
        assertEquals(Set.of("smell", "noise", "vibration"), modeller.getEffects());
        assertEquals(Set.of("humidity", "dust"), modeller.getAbc());
        assertEquals(Set.of("overload", "heat"), modeller.getPof());
        assertEquals(2, modeller.returnModelFaultModes().size());
        assertEquals(2, GUIModeller.retrieveOriginalRules().size());

        String model = modeller.addToModel(new ArrayList<>(List.of("noise")), new ArrayList<>(List.of("smell")));
        ATMSEngine engine = new ATMSEngine();
        assertTrue(engine.startComputation(model, -1));
        Set<String> names = names(engine, modeller.hornwrapper);
        // Noise present and smell absent rule out Winding short, which needs Smell AND Noise, and
        // leave Bearing wear through Noise OR Vibration.
        assertEquals(Set.of("FaultMode(pump,Bearingwear)"), names);

        ModelFaultMode motor = GUIModeller.returnModelFaultModeByName("FaultMode(motor,Winding short)");
        assertEquals("Winding short", motor.getMode());
        assertEquals(2, modeller.returnFailureModeByModelFaultMode(motor).size());
        ArrayList<ArrayList<String>> info = GUIModeller.retrieveExtraInformation(Set.of("FaultMode(motor,Winding short)"));
        assertEquals(2, info.size());
        for (ArrayList<String> row : info) {
            // Each row holds 14 cell values, with - for a blank or missing cell, and then the
            // fault mode name with its spaces removed.
            assertEquals(15, row.size());
            assertEquals("FaultMode(motor,Windingshort)", row.get(14));
        }
        ArrayList<String> pump = GUIModeller.retrieveExtraInformation(names).get(0);
        assertEquals(List.of("Bearing wear", "Pump", "-", "-", "dust", "Noise OR Vibration", "-", "-", "-", "-", "-", "-", "-", "-",
                "FaultMode(pump,Bearingwear)"), pump);

        assertTrue(modeller.createModel(xlsx(new String[][]{{"Name"}, {"Leak", "Pump", null, null, null, "Noise AND"}})));
        // The parse error names the failure mode by its Name cell, Leak.
        assertTrue(modeller.getError(), modeller.getError().contains("Corresponding Failure Mode Id:Leak"));
    }

    /**
     * Writes one sheet whose first row is the header; null entries get no cell at all, so blank
     * and empty-string cells are both exercised.
     */
    static File xlsx(String[][] rows) throws Exception {
        File xlsx = File.createTempFile("model", ".xlsx");
        xlsx.deleteOnExit();
        try (XSSFWorkbook wb = new XSSFWorkbook(); FileOutputStream out = new FileOutputStream(xlsx)) {
            Sheet sheet = wb.createSheet("Failure modes");
            for (int r = 0; r < rows.length; r++) {
                Row row = sheet.createRow(r);
                for (int c = 0; c < rows[r].length; c++) {
                    if (rows[r][c] != null)
                        row.createCell(c).setCellValue(rows[r][c]);
                }
            }
            wb.write(out);
        }
        return xlsx;
    }
}
