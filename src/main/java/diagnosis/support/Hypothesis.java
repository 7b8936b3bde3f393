/*
 * Names one hypothesis; equality and hashing go by name only, so a HashSet keeps one Hypothesis
 * per name and the probability plays no part.
 */
package diagnosis.support;

import model.data_structures.ModelFaultMode;

public class Hypothesis
{
    public String name;
    private long probability;

    public Hypothesis(String name)
    {
        this.name = name;
    }

    public Hypothesis()
    {
        this.name = "";
    }

    @Override
    public String toString()
    {
        return name;
    }

    public long getProbability()
    {
        return probability;
    }

    public void setProbability(long probability)
    {
        this.probability = probability;
    }


    /**
     * An overload, not an override: it is picked only when the argument's static type is
     * ModelFaultMode, while equals(Object) returns false for fault modes.
     */
    public boolean equals(ModelFaultMode fm)
    {
        if (fm.getName().equals(name))
            return true;
        else
            return false;
    }

    @Override
    public boolean equals(Object o)
    {
       return o instanceof Hypothesis && ((Hypothesis)o).name.equals(this.name);

    }

    @Override
    public int hashCode()
    {
        return name.hashCode();
    }
}
