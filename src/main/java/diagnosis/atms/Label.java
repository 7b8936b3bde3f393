package diagnosis.atms;

import java.util.HashSet;
import java.util.Set;

/**
 * The label of an ATMS node: the minimal environments (sets of assumption names) under which the
 * node holds. No environment of a label contains another one of the same label.
 */
public class Label
{
    private final HashSet<HashSet<String>> environments = new HashSet<>();

    /**
     * Adds env unless the label already holds a subset of it, and drops the environments that are
     * supersets of it. Returns true when the label changed.
     */
    boolean add(HashSet<String> env)
    {
        for (HashSet<String> e : environments)
        {
            if (env.containsAll(e))
                return false;
        }
        environments.removeIf(e -> e.containsAll(env));
        environments.add(env);
        return true;
    }

    /**
     * True when some environment of this label is a subset of env.
     */
    boolean holdsIn(Set<String> env)
    {
        for (HashSet<String> e : environments)
        {
            if (env.containsAll(e))
                return true;
        }
        return false;
    }

    /**
     * Drops every environment that contains an environment of nogoods.
     */
    void removeNogoods(Label nogoods)
    {
        environments.removeIf(nogoods::holdsIn);
    }

    public Set<HashSet<String>> toSet()
    {
        return environments;
    }
}
