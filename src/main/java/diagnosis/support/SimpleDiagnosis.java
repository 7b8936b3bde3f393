/*
 * Holds one diagnosis as hypotheses, failure-mode name strings and ModelFaultMode objects, plus a
 * name and probability, each set on its own by a setter. ATMSEngine fills the hypotheses and
 * failure-mode strings with the same names, and subset compares diagnoses through the failure-mode
 * strings alone.
 */
package diagnosis.support;

import java.util.HashSet;
import java.util.Set;

import model.data_structures.ModelFaultMode;

public class SimpleDiagnosis
{
    private String name;
    private Set<Hypothesis> hypotheses;
    private double probability;
    private Set<String> failuremodes;
    protected Set<ModelFaultMode> faultmodes;

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public Set<Hypothesis> getHypotheses()
    {
        return hypotheses;
    }

    public void setHypotheses(Set<Hypothesis> hypotheses)
    {
        this.hypotheses = hypotheses;
    }

    /**
     * Builds a new set from each hypothesis's toString, which is its name; hypotheses must be set
     * first.
     */
    public Set<String> getHypothesesAsStrings()
    {
        Set<String> hyp = new HashSet<>();
        for (Hypothesis h : hypotheses)
        {
            hyp.add(h.toString());
        }
        return hyp;
    }

    /**
     * For a HashSet argument Java picks this more specific overload; both overloads store the set
     * the same way.
     */
    public void setHypotheses(HashSet<Hypothesis> hypotheses)
    {
        this.hypotheses = hypotheses;
    }

    public double getProbability()
    {
        return probability;
    }

    public void setProbability(double probability)
    {
        this.probability = probability;
    }

    public Set<String> getFailuremodes()
    {
        return failuremodes;
    }

    public void setFailuremodesString(Set<String> failuremodes)
    {
        this.failuremodes = failuremodes;
    }

    public Set<ModelFaultMode> getFaultmodes()
    {
        return faultmodes;
    }

    public void setFaultmodes(Set<ModelFaultMode> faultmodes)
    {
        this.faultmodes = faultmodes;
    }

    /**
     * True when every failure-mode name of this diagnosis is also in the other's, equal sets
     * included: {a} against {a,b} is true, {a,c} against {a,b} is false. Both failuremodes sets
     * must be non-null.
     */
    public boolean subset(SimpleDiagnosis other)
    {
        return subset(failuremodes, other.failuremodes);
    }

    private <T> boolean subset(Set<T> set1, Set<T> set2)
    {

        // a larger set cannot be a subset of a smaller one
        if (set1.size() > set2.size())
        {
            return false;
        }

        for (T item : set1)
        {
            if (!set2.contains(item))
                return false;
        }

        return true;
    }


}
