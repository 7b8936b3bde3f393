/*
 * Holds one diagnosis run's outcome: the diagnoses, each a set of failure-mode strings, and a map
 * from each candidate observation to its score.
 */
package expert;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class DiagnosisResult {
    private Set<Set<String>> diagnoses;
    private Map<String, Double> next_best_indicator;

    public DiagnosisResult(HashSet<HashSet<String>> diagnoses, HashMap<String, Double> next_best_indicator) {
        // Only the outer set is copied; the inner sets and the map stay shared with the caller.
        this.diagnoses = new HashSet<>(diagnoses);
        this.next_best_indicator = next_best_indicator;
    }

    public Set<Set<String>> getDiagnoses() {
        return diagnoses;
    }

    public Map<String, Double> getNext_best_indicator() {
        return next_best_indicator;
    }

}
