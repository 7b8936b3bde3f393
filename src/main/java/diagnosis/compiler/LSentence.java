package diagnosis.compiler;

import java.util.LinkedList;

/**
 * A parsed text: its rules in the order they were written.
 */
public class LSentence
{
    public LinkedList<LRule> rules = new LinkedList<>();

    /**
     * One rule a line, in the text form that the parser reads back to the same rules.
     */
    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        for (LRule rule : rules)
        {
            sb.append(rule).append("\n");
        }
        return sb.toString();
    }
}
