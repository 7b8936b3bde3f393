/*
 * Runs ATMS-based diagnosis on a logic model. Each startComputation variant builds the model text,
 * adding an explain rule for the observations and a ->false rule per negative where given, parses
 * it with LogicParser and passes the sentence to performDiagnosis. performDiagnosis converts the
 * sentence into chains, builds the ATMS with or without a time limit, and reads the label of the
 * node named explain as the set of diagnoses. Results, timing, a running stats record, the error
 * text and the observation map are kept in fields and read back through the getters after a run.
 */
package diagnosis.engines;

import diagnosis.atms.ATMSNode;
import diagnosis.atms.ATMSTextInterface;
import diagnosis.atms.ATMSTimedInterface;
import diagnosis.atms_gui.Converter4ATMS;
import diagnosis.compiler.LSentence;
import diagnosis.compiler.LogicParser;
import diagnosis.support.Hypothesis;
import diagnosis.support.SimpleDiagnosis;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ATMSEngine implements DiagnosisEngine
{
    private static final Logger LOGGER = Logger.getLogger(ATMSEngine.class.getName());
    /**
     * Each inner set is one environment of the explain node's label, the assumption names that
     * together derive explain; null until a run reaches that node.
     */
    private HashSet<HashSet<String>> diagnoses;
    /**
     * The same diagnoses wrapped as SimpleDiagnosis objects and rebuilt by createDiagnoses.
     */
    private HashSet<SimpleDiagnosis> diag = new HashSet<>();

    private Set<ATMSNode> hypotheses;
    private String error;
    /**
     * Only retrieveStats appends to it and it is never cleared, so records from successive runs
     * follow each other.
     */
    private StringBuilder stats;
    private boolean is_timeout;
    /**
     * Milliseconds spent building the ATMS in the last run that finished; parsing and label
     * reading are excluded.
     */
    private long delta_time;
    private long timeout;
    private HashMap<String, Double> observation_entropy_map;
    /**
     * The full text handed to the parser in the last startComputation call, with any observation
     * and negative rules included.
     */
    private String model;
    

    public ATMSEngine()
    {
        hypotheses = new HashSet<>();
        stats = new StringBuilder();
        timeout = -1;
        is_timeout = false;
        model = "";
    }
    

    /**
     * From a file representing the model/behavior, create a diagnosis result corresponding to the current observations
     *
     * @param observations set of observations in string format, turned into an explanation rule added to the model before running the diagnosis
     * @param file         a file containing the logic-based model of the current system
     */
    @Override
    public boolean startComputation(File file, HashSet<String> observations, HashSet<String> negatives, long t)
    {
        // With no observations no "explain" rule is generated, so nothing runs and false is
        // returned.
        if (observations != null && observations.size() > 0)
        {
            // Stored before parsing so that performDiagnosis uses this call's limit.
            timeout = t;
            LogicParser parser = new LogicParser();
            parser.parseFile(file.getAbsolutePath());
            if (!parser.parseFile(file.getAbsolutePath()))
            {
                this.setError("Error occured while parsing the text file for diagnosis: " + parser.errorMessage());
                LOGGER.log(Level.SEVERE, " {0}: Error occured while parsing the text file {1} for diagnosis: {2}  ", new Object[]{LOGGER.getName(), file.getAbsolutePath(), parser.errorMessage()});
                return false;
            } else
            {
                // The parsed sentence is printed back to text so the observation rules can be
                // appended and the whole model parsed again by the same parser.
                String txt_content = ((LSentence) parser.result()).toString() + "\n";
                txt_content = generateObservationRules(txt_content, observations, negatives);
                model = txt_content;
                if (!parser.parse(txt_content))
                {
                    this.setError("Error occured while parsing the text file for diagnosis: " + parser.errorMessage());
                    LOGGER.log(Level.SEVERE, " {0}: Error occured while parsing the observations for diagnosis: {1}  ", new Object[]{LOGGER.getName(), parser.errorMessage()});
                    return false;
                }
            }
            // parser.result() now holds the sentence from the second parse, which includes the
            // observation rules.
            return performDiagnosis((LSentence) parser.result());
        }
        return false;
    }

    /**
     * From a text representing the model/behavior, create a diagnosis result corresponding to the current observations
     *
     * @param observations set of observations in string format, used as an additional input before running the diagnosis
     * @param model_text   a text containing a set of logic-based rules representing the behavior of the system
     */
    @Override
    public boolean startComputation(String model_text, HashSet<String> observations, HashSet<String> negatives, long t)
    {
        // Same contract as the File variant, but the model text is not parsed on its own first.
        if (observations != null && observations.size() > 0)
        {
            timeout = t;
            model = generateObservationRules(model_text, observations, negatives);   // transform all observations into a proper rule(s) to be parsed
            LogicParser parser = new LogicParser();
            if (!parser.parse(model))
            {
                this.setError("Error occured while parsing the text file for diagnosis: " + parser.errorMessage());
                LOGGER.log(Level.SEVERE, " {0}: Error occured while parsing the text for diagnosis: {1}  ", new Object[]{LOGGER.getName(), parser.errorMessage()});
                return false;
            }
            return performDiagnosis((LSentence) parser.result());
        }
        return false;
    }

    /**
     * Uses the model text as is: no observation rules are added, so diagnoses are found only if
     * the text already derives explain.
     */
    @Override
    public boolean startComputation(String model_text, long t)
    {
        model = model_text;
        timeout = t;
        LogicParser parser = new LogicParser();
        if (!parser.parse(model))
        {
            this.setError("Error occured while parsing the text file for diagnosis: " + parser.errorMessage());
            LOGGER.log(Level.SEVERE, " {0}: Error occured while parsing the text for diagnosis: {1}  ", new Object[]{LOGGER.getName(), parser.errorMessage()});
            return false;
        }
        return performDiagnosis((LSentence) parser.result());
    }

    /**
     * Appends one line joining all observations with commas and ending in ->explain., then one
     * line per negative ending in ->false.; observations {a,b} and negatives {c} add
     * "\na,b->explain.\nc->false.\n", with a and b in HashSet iteration order. Either part is left
     * out when its set is null or empty.
     */
    private String generateObservationRules(String text_content, HashSet<String> observations, HashSet<String> negatives)
    {
        String l = text_content;
        Iterator<String> it;
        if (observations != null && observations.size() > 0)
        {
            it = observations.iterator();
            l += "\n";
            while (it.hasNext())
            {
                l += it.next();
                if (it.hasNext())
                    l += ",";
            }
            // No newline follows the explain line; the negatives block starts with its own.
            l += "->explain.";
        }

        if (negatives != null && negatives.size() > 0)
        {
            it = negatives.iterator();
            l += "\n";
            while (it.hasNext())
            {
                l += it.next() + "->false.\n";
            }
        }
        return l;
    }

    /**
     * Returns false only on timeout; otherwise true, even when no node is named explain, in which
     * case the result fields keep what they held before.
     */
    public boolean performDiagnosis(LSentence sentence)
    {
        LinkedList chains = Converter4ATMS.convert(sentence);
        long t0 = System.currentTimeMillis();
        ATMSTextInterface atmsInterface;
        // A timeout of zero or less means no limit; the constructor sets -1. A null result from
        // the timed build counts as a timeout; is_timeout tells of this run only.
        is_timeout = false;
        if (timeout > 0)
        {
            atmsInterface = ATMSTimedInterface.createWithTimeout(chains, timeout);
            if (atmsInterface == null)
            {
                this.setError("Timeout ATMS");
                is_timeout = true;
                return false;
            }
        } else
        {
            atmsInterface = ATMSTextInterface.create(chains);
        }
        // Only the ATMS build is timed.
        delta_time = System.currentTimeMillis() - t0;

        hypotheses = atmsInterface.atms.allAssumptions();

        // Only non-assumption nodes are searched; the derived explain node's label environments
        // become the diagnoses.
        for (ATMSNode s : atmsInterface.atms.allNodesWithoutAssumptions())
        {
            if (s.identifier.equals("explain"))
            {
                // This local set shadows the diag field; collecting the environments into a set of
                // sets drops duplicates.
                HashSet<HashSet<String>> diag = new HashSet<HashSet<String>>();
                for (HashSet<String> set : s.label.toSet())
                {
                    diag.add(set);
                }
                setDiagnoses(diag);
                // createDiagnoses starts a new set, so getDiag holds this run's diagnoses only.
                createDiagnoses(diag);
                retrieveStats(s, sentence);
                observation_entropy_map = atmsInterface.atms.computeObservationMap(s);
            }
        }
        return true;
    }

    /**
     * Wraps each environment in a SimpleDiagnosis whose hypotheses and failure-mode strings hold
     * the same names; name, probability and fault modes stay unset. For {{a},{b,c}} it gives two
     * diagnoses, with names {a} and {b,c}.
     */
    private void createDiagnoses(HashSet<HashSet<String>> diag)
    {
        this.diag = new HashSet<>();
        for (Set<String> d : diag)
        {
            SimpleDiagnosis diagnosis = new SimpleDiagnosis();
            HashSet<String> hypotheses_string_set = new HashSet<>();
            HashSet<Hypothesis> hypo_set = new HashSet<>();
            for (String f : d)
            {
                hypo_set.add(new Hypothesis(f));
                hypotheses_string_set.add(f);
            }
            diagnosis.setHypotheses(hypo_set);
            diagnosis.setFailuremodesString(hypotheses_string_set);
            this.diag.add(diagnosis);
        }
    }

    private void computeProbabilities()
    {
        for (ATMSNode node : hypotheses)
        {
            String _name = node.identifier;
            if (_name.contains("("))
            {
                String result = _name.replaceAll("\\(([^\\)]+)\\)", "").replace("(", "").replace(")", "");
                try
                {
                    double probability = Double.valueOf(result);
                } catch (NumberFormatException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Counts the explain node's environments by size and appends one record: build time, number of
     * diagnoses, counts of sizes one, two, three and larger, then the rule count, each followed by
     * a comma. For {a},{b,c},{a,b,c,d}, 12 rules and 40 ms the record is 40,3,1,1,0,1,12,.
     */
    private void retrieveStats(ATMSNode node, LSentence sentence_content)
    {
        int one_set = 0;
        int two_set = 0;
        int three_set = 0;
        int others = 0;
        for (Set<String> s : node.label.toSet())
        {
            switch (s.size())
            {
                case 1:
                    one_set++;
                    break;
                case 2:
                    two_set++;
                    break;
                case 3:
                    three_set++;
                    break;
                // An empty environment, of size zero, also lands here.
                default:
                    others++;
            }
        }

        // Reads diagnoses, so setDiagnoses must run first, as it does in performDiagnosis.
        stats.append(delta_time + "," + diagnoses.size() + "," + one_set + "," + two_set + "," + three_set + "," + others + "," + sentence_content.rules.size() + ",");
    }

    @Override
    public String getStats()
    {
        return stats.toString();
    }

    @Override
    public HashSet<HashSet<String>> getDiagnoses()
    {
        return diagnoses;
    }

    public void setDiagnoses(HashSet<HashSet<String>> diagnoses)
    {
        this.diagnoses = diagnoses;
    }

    @Override
    public String getError()
    {
        return error;
    }

    public void setError(String error)
    {
        this.error = error;
    }

    @Override
    public HashSet<SimpleDiagnosis> getDiag()
    {
        return diag;
    }

    public void setDiag(HashSet<SimpleDiagnosis> diag)
    {
        this.diag = diag;
    }

    /**
     * Reset at the start of each performDiagnosis; a parse failure returns before that, so the
     * flag keeps the earlier run's value.
     */
    @Override
    public boolean isTimeout()
    {
        return is_timeout;
    }

    @Override
    public long getDeltaTime()
    {
        return delta_time;
    }

    /**
     * Filled by computeObservationMap for the explain node; null until a run finds that node.
     */
    @Override
    public HashMap<String, Double> retrieveNextBestObservation()
    {
        return observation_entropy_map;
    }
}
