package diagnosis.engines;

import diagnosis.support.SimpleDiagnosis;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;

/**
 * A diagnosis engine computes the diagnoses of a logic model under observations; t is a time
 * limit in milliseconds, none where it is zero or less.
 */
public interface DiagnosisEngine
{
    boolean startComputation(File file, HashSet<String> observations, HashSet<String> negatives, long t);

    boolean startComputation(String model_text, HashSet<String> observations, HashSet<String> negatives, long t);

    boolean startComputation(String model_text, long t);

    String getStats();

    HashSet<HashSet<String>> getDiagnoses();

    String getError();

    HashSet<SimpleDiagnosis> getDiag();

    boolean isTimeout();

    long getDeltaTime();

    HashMap<String, Double> retrieveNextBestObservation();
}
