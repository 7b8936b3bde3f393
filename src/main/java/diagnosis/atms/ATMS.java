package diagnosis.atms;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CancellationException;

/**
 * An assumption-based truth maintenance system over Horn rules. Every atom that is the head of no
 * rule is an assumption whose label is {{itself}}; the label of every other node holds the minimal
 * environments from which it follows. The label of "false" holds the nogoods, and no other label
 * keeps an environment that contains a nogood.
 */
public class ATMS
{
    private static final String FALSE = "false";
    private static final String EXPLAIN = "explain";
    private final LinkedHashMap<String, ATMSNode> nodes = new LinkedHashMap<>();
    private final Set<ATMSNode> assumptions = new HashSet<>();
    private final List<List<ATMSNode>> rules = new ArrayList<>();

    /**
     * @param chains one list a rule: the head, then the body atoms
     */
    public ATMS(LinkedList<? extends List<String>> chains)
    {
        node(FALSE);
        node(EXPLAIN);
        HashSet<String> heads = new HashSet<>();
        for (List<String> chain : chains)
        {
            List<ATMSNode> rule = new ArrayList<>();
            for (String atom : chain)
            {
                rule.add(node(atom));
            }
            heads.add(chain.get(0));
            rules.add(rule);
        }
        for (ATMSNode n : nodes.values())
        {
            if (!heads.contains(n.identifier) && !n.identifier.equals(FALSE) && !n.identifier.equals(EXPLAIN))
            {
                HashSet<String> env = new HashSet<>();
                env.add(n.identifier);
                n.label.add(env);
                assumptions.add(n);
            }
        }
    }

    private ATMSNode node(String atom)
    {
        return nodes.computeIfAbsent(atom, ATMSNode::new);
    }

    /**
     * Propagates environments through the rules until no label changes. Throws
     * CancellationException when the running thread is interrupted.
     */
    public void computeLabels()
    {
        Label nogoods = nodes.get(FALSE).label;
        boolean changed = true;
        while (changed)
        {
            changed = false;
            boolean newNogood = false;
            for (List<ATMSNode> rule : rules)
            {
                ATMSNode head = rule.get(0);
                for (HashSet<String> env : combine(rule, nogoods).toSet())
                {
                    if (head.label.add(env))
                    {
                        changed = true;
                        newNogood |= head.label == nogoods;
                    }
                }
            }
            if (newNogood)
            {
                for (ATMSNode n : nodes.values())
                {
                    if (n.label != nogoods)
                        n.label.removeNogoods(nogoods);
                }
            }
        }
    }

    /**
     * Every union of one environment from each body atom's label, minimal and free of nogoods;
     * an empty body gives the empty environment.
     */
    private Label combine(List<ATMSNode> rule, Label nogoods)
    {
        Label result = new Label();
        if (!nogoods.holdsIn(new HashSet<>()))
            result.add(new HashSet<>());
        for (ATMSNode body : rule.subList(1, rule.size()))
        {
            Label next = new Label();
            for (HashSet<String> left : result.toSet())
            {
                for (HashSet<String> right : body.label.toSet())
                {
                    if (Thread.currentThread().isInterrupted())
                        throw new CancellationException("ATMS label computation interrupted");
                    HashSet<String> env = new HashSet<>(left);
                    env.addAll(right);
                    if (!nogoods.holdsIn(env))
                        next.add(env);
                }
            }
            result = next;
        }
        return result;
    }

    public Set<ATMSNode> allAssumptions()
    {
        return assumptions;
    }

    /**
     * Every node that is no assumption, "explain" and "false" included.
     */
    public Set<ATMSNode> allNodesWithoutAssumptions()
    {
        Set<ATMSNode> result = new HashSet<>(nodes.values());
        result.removeAll(assumptions);
        return result;
    }

    /**
     * For each node but the assumptions, "explain" and "false": the binary entropy of p, the share
     * of explain's environments under which the node holds; 0.0 where p is 0 or 1.
     */
    public HashMap<String, Double> computeObservationMap(ATMSNode explain)
    {
        HashMap<String, Double> map = new HashMap<>();
        Set<HashSet<String>> diagnoses = explain.label.toSet();
        if (diagnoses.isEmpty())
            return map;
        for (ATMSNode n : allNodesWithoutAssumptions())
        {
            if (n.identifier.equals(FALSE) || n.identifier.equals(EXPLAIN))
                continue;
            int holds = 0;
            for (HashSet<String> d : diagnoses)
            {
                if (n.label.holdsIn(d))
                    holds++;
            }
            double p = (double) holds / diagnoses.size();
            double entropy = 0.0;
            if (p > 0 && p < 1)
                entropy = -p * (Math.log(p) / Math.log(2)) - (1 - p) * (Math.log(1 - p) / Math.log(2));
            map.put(n.identifier, entropy);
        }
        return map;
    }
}
