package diagnosis.compiler;

import java.util.LinkedList;

/**
 * A Horn rule: the body atoms (tail) imply the head. An empty tail makes the rule a fact.
 */
public class LRule
{
    public LObject head;
    public LinkedList<LObject> tail = new LinkedList<>();

    /**
     * The rule in the text form that the parser reads, e.g. "a,b->c.".
     */
    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < tail.size(); i++)
        {
            if (i > 0)
                sb.append(",");
            sb.append(tail.get(i));
        }
        return sb.append("->").append(head).append(".").toString();
    }
}
